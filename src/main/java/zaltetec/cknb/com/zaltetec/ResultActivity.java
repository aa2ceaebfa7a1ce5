/*
 * Loads the answer page for one QR read into a WebView whose page script can reach this activity
 * through a bridge registered as Android. onCreate reads the intent: a history record or an entry
 * with GESIPAN set loads its RESULT URL as given, while a fresh scan is posted as a form carrying
 * the encoded content, the coordinates and the Base64 scan image. The scan's text, its kind and
 * the place are kept in public fields. closeResult is the exit taken by both the back key and the
 * load-error dialog.
 */
package zaltetec.cknb.com.zaltetec;

import Cknb.HiddenTag.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.Request;

import java.net.URLEncoder;

import zaltetec.cknb.com.zaltetec.util.ByteHolder;
import zaltetec.cknb.com.zaltetec.util.CameraUtils;
import zaltetec.cknb.com.zaltetec.util.ConfirmDialog;
import zaltetec.cknb.com.zaltetec.util.QrCodeHelper;
import zaltetec.cknb.com.zaltetec.web.JsBridge;
import zaltetec.cknb.com.zaltetec.web.PageWebViewClient;
import zaltetec.cknb.com.zaltetec.web.WebChromeHandler;

/**
 * Shows the service's answer page for a scan. A fresh scan is posted to the service; the notice
 * board (GESIPAN) and a history record (GUBUN=HISTORY) load their URL as it is.
 */
public class ResultActivity extends Activity {

	private static final String RESULT_URL = "http://www.qrservice.example:8090/qr/MobileResult.do";

	public ProgressBar progressBar;
	public boolean loadFailed = false;
	/**
	 * ResultActivityTest waits for this flag to turn true after the bridge's saveMobileDB call.
	 */
	public boolean saved = false;
	public String contents;
	public String contentsType;
	/**
	 * Joined as "lat,lon": 37.5 and 127.25 give "37.5,127.25". Missing extras default to 0 and
	 * give "0.0,0.0".
	 */
	public String gps;
	public Request imageRequest = null;

	private WebView webView;
	private ConfirmDialog dialog;
	/**
	 * Decides both how the page is loaded and whether closeResult reopens MainActivity.
	 */
	private boolean fromHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		progressBar = findViewById(R.id.loading_progress);
		webView = findViewById(R.id.result_webview);
		// The bridge below only works with JavaScript on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient(this));
		webView.setWebChromeClient(new WebChromeHandler(this, webView));
		webView.addJavascriptInterface(new JsBridge(this), "Android");

		Intent intent = getIntent();
		double lat = intent.getDoubleExtra("LAT", 0);
		double lon = intent.getDoubleExtra("LON", 0);
		contents = intent.getStringExtra("RESULT");
		gps = lat + "," + lon;
		contentsType = URLUtil.isNetworkUrl(contents) ? "URL" : "TEXT";
		fromHistory = "HISTORY".equals(intent.getStringExtra("GUBUN"));

		// Comparing against the constants makes an absent GUBUN or GESIPAN extra count as false.
		// Either case skips the post entirely.
		if (fromHistory || "true".equals(intent.getStringExtra("GESIPAN"))) {
			webView.loadUrl(contents);
			return;
		}
		// Without a SCANIMAGE extra, the static ByteHolder.buffer is used. ScanActivityTest shows
		// it holds the JPEG crop of the last camera read.
		byte[] image = intent.getByteArrayExtra("SCANIMAGE");
		if (image == null) {
			image = ByteHolder.buffer;
		}
		try {
			// The image is Base64 without line breaks, then URL-encoded so '+', '/' and '='
			// survive form decoding. For example, the bytes FF D8 01 give "/9gB", sent as
			// "%2F9gB".
			String form = QrCodeHelper.encodeQrContent(this, contents) + "&lat=" + lat + "&lon=" + lon
					+ "&image=" + URLEncoder.encode(Base64.encodeToString(image, Base64.NO_WRAP), "UTF-8");
			webView.postUrl(RESULT_URL, form.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uri.parse takes tel as it stands, so it must already carry its tel: scheme. ACTION_DIAL only
	 * opens the dialer with the number filled in.
	 */
	public void dialPhone(String tel) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
	}

	/** Closes the result; the main screen comes back, unless the history detail lies under it. */
	public void closeResult() {
		// A history record returns to the screen beneath it, so no MainActivity is started then.
		if (!fromHistory) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	public void onLoadFailed() {
		// The message is chosen by connectivity: please_chek_network when CameraUtils reports no
		// network, system_is_not when a network is there but the page still failed.
		int resId = R.string.please_chek_network;
		if (CameraUtils.getInstance().isNetworkAvailable(this)) {
			resId = R.string.system_is_not;
		}
		// Kept in a field because the OK listener dismisses it and then leaves through
		// closeResult.
		dialog = new ConfirmDialog(this, getString(resId), getString(R.string.ok), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				closeResult();
			}}, null);
		// show can throw WindowManager.BadTokenException once the activity's window is gone; the
		// dialog reference is dropped then.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default finish does not run in addition to
		// closeResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
