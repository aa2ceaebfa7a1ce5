/*
 * Shows a terms page in a WebView with an agree checkbox that starts ticked, plus agree and cancel
 * buttons. Agree needs the box ticked, then checks camera, fine-location and phone-state
 * permissions on API 23 and up, requesting any that are missing. Once all are granted, either here
 * or in onRequestPermissionsResult, it stores the agreement flag in prefs, opens ScanActivity and
 * finishes. The shared dialog field holds whichever ConfirmDialog is on screen, and each button
 * handler dismisses and nulls it. Back and cancel both ask for confirmation before ending the
 * whole process.
 */
package zaltetec.cknb.com.zaltetec;

import Cknb.HiddenTag.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import zaltetec.cknb.com.zaltetec.util.CameraUtils;
import zaltetec.cknb.com.zaltetec.util.ConfirmDialog;
import zaltetec.cknb.com.zaltetec.util.PermissionRequester;
import zaltetec.cknb.com.zaltetec.util.PrefsUtils;
import zaltetec.cknb.com.zaltetec.web.PageWebViewClient;
import zaltetec.cknb.com.zaltetec.camera.ScanActivity;

public class AgreeActivity extends Activity {

	private WebView termsWebView;

	public ProgressBar loadingProgress;
	private CheckBox agreeCheckBox;
	private RelativeLayout agreeButton;
	private RelativeLayout cancelButton;

	ConfirmDialog dialog;
	/**
	 * Matched in onRequestPermissionsResult so only the result of this activity's own request is
	 * acted on.
	 */
	public final int permissionRequestCode = 123456;

	/**
	 * finish alone would only close this screen; System.exit then ends the process, so no other
	 * activity stays on the back stack.
	 */
	private void exitApp() {
		finish();
		System.exit(0);
	}

	private void checkPermissionsAndProceed() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int camera = checkSelfPermission(Manifest.permission.CAMERA);
			int gps = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			int phone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

			// A single missing permission is enough to request all three together and return; the
			// grant result is handled in onRequestPermissionsResult, which repeats the
			// agree-and-navigate steps.
			if (camera != PackageManager.PERMISSION_GRANTED ||
					gps != PackageManager.PERMISSION_GRANTED ||
					phone != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = {
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CAMERA
				};
				requestPermissions(permissions, permissionRequestCode);
				return;
			} else {
				if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
						|| checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					dialog = new ConfirmDialog(this, getString(R.string.please_allow_permission), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;

							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);

							finish();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;

						}
					});
					dialog.show();
					return;

				} else {
					// IntroActivity reads this key and goes straight to ScanActivity on later
					// launches when it equals "true".
					PrefsUtils.putString(AgreeActivity.this, "gps_service_agreement", "true");

					Intent intent = new Intent(AgreeActivity.this, ScanActivity.class);
					// The agree button calls this method only when the box is ticked, so this
					// extra is true on this path.
					intent.putExtra("TermsOfService", agreeCheckBox.isChecked());
					startActivity(intent);
					Toast.makeText(AgreeActivity.this, R.string.agree, Toast.LENGTH_SHORT).show();

				}
			}
		} else {
			// Below API 23, permissions are granted at install time, so nothing is requested and
			// the user proceeds at once.
			PrefsUtils.putString(AgreeActivity.this, "gps_service_agreement", "true");

			Intent intent = new Intent(AgreeActivity.this, ScanActivity.class);
			intent.putExtra("TermsOfService", agreeCheckBox.isChecked());
			Toast.makeText(AgreeActivity.this, R.string.agree, Toast.LENGTH_SHORT).show();
			startActivity(intent);
		}

		// Reached only on the paths that have started ScanActivity; the zero animations make the
		// switch instant, and finish keeps this screen off the back stack.
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Shows PermissionRequester's dialog after a denial so the user can try again.
	 */
	private void retryAfterDenied() {
		PermissionRequester p = new PermissionRequester(this);
		p.showDialog();
	}
	/**
	 * Chooses the message from connectivity: with a network, the fault is reported as a system
	 * problem; without one, the user is asked to check the network. Its OK button ends the
	 * process.
	 */
	public void showNetworkError() {
		int resId = R.string.please_chek_network;
		if (CameraUtils.getInstance().isNetworkAvailable(this)) {
			resId = R.string.system_is_not;
		}

		String msg = getString(resId);
		dialog  = new ConfirmDialog(this, msg, getString(R.string.ok), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				exitApp();
			}}, null);

		// If show throws, the error is printed and the field cleared so later handlers do not hold
		// a dialog that never appeared.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);

		termsWebView = findViewById(R.id.termofservice);
		termsWebView.setWebViewClient(new PageWebViewClient(this));

		WebSettings settings = termsWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);

		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		settings.setDomStorageEnabled(true);

		// LOAD_NO_CACHE makes the terms page come from the network on every load rather than from
		// a cached copy.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		loadingProgress = findViewById(R.id.loading_progress);

		agreeCheckBox = findViewById( R.id.check_agree );
		// toggle inverts the checkbox's layout state, so it starts the opposite way from the
		// layout file.
		agreeCheckBox.toggle();
		agreeButton = findViewById(R.id.btn_agree);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An unticked box only shows a reminder dialog; permissions are not checked until
				// the box is ticked.
				if(!agreeCheckBox.isChecked()) {
					dialog = new ConfirmDialog(AgreeActivity.this, getString(R.string.check_agree), getString(R.string.ok), null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;
						}}, null);
					dialog.show();
				}else{

					checkPermissionsAndProceed();

				}
			}});
		cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK finishes and exits the process; the second button only closes the dialog.
				dialog = new ConfirmDialog(AgreeActivity.this, getString(R.string.check_close), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;

						finish();
						System.exit(0);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
					}
				});
				dialog.show();
			}});

		// Loaded after all listeners are attached, so the buttons work while the page is still
		// loading.
		termsWebView.loadUrl("http://203.0.113.10:8095/landing/terms");
	}


	/**
	 * Returning true consumes Back, so the activity is not finished by default; the user gets the
	 * same exit confirmation as the cancel button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog = new ConfirmDialog(this, getString(R.string.check_close), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog = null;

					finish();
					System.exit(0);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog = null;
				}
			});
			dialog.show();

			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		if (requestCode == permissionRequestCode) {
			// Needs exactly three results, all granted; a partial grant or an empty array from a
			// cancelled request goes to the denial branch.
			if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
					grantResults[1] == PackageManager.PERMISSION_GRANTED &&
					grantResults[2] == PackageManager.PERMISSION_GRANTED) {

				PrefsUtils.putString(AgreeActivity.this, "gps_service_agreement", "true");


				Intent intent = new Intent(AgreeActivity.this, ScanActivity.class);
				intent.putExtra("TermsOfService", agreeCheckBox.isChecked());
				startActivity(intent);

				overridePendingTransition(0, 0);
				Toast.makeText(AgreeActivity.this, R.string.agree, Toast.LENGTH_SHORT).show();

				finish();

			} else{

				Toast.makeText(AgreeActivity.this, R.string.denied, Toast.LENGTH_SHORT).show();
				retryAfterDenied();
			}
		}
	}


}
