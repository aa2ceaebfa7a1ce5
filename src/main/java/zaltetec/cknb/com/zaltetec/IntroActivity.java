/*
 * Splash screen that posts a message delayed by one second, then opens ScanActivity if the stored
 * agreement flag is "true", or AgreeActivity otherwise, and finishes itself.
 */
package zaltetec.cknb.com.zaltetec;

import Cknb.HiddenTag.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import zaltetec.cknb.com.zaltetec.util.PrefsUtils;
import zaltetec.cknb.com.zaltetec.camera.ScanActivity;

public class IntroActivity extends Activity {

	private Handler handler;
	private final int navigateWhat = 0;

	private void navigateNext() {
		Intent next;

		if(PrefsUtils.getString(this, "gps_service_agreement").equals("true"))
			next = new Intent(this, ScanActivity.class);
		else
			next = new Intent(this, AgreeActivity.class);

		startActivity(next);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == navigateWhat) { navigateNext(); }
			}
		};
		handler.sendEmptyMessageDelayed(navigateWhat, 1000);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Removing the pending message before finishing stops navigateNext from opening the
			// next screen after the user has left the splash.
			handler.removeMessages(navigateWhat);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
