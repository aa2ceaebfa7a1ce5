/*
 * Main screen with a banner WebView, navigation to history, camera scan and the notice board, and
 * support call and mail. The gallery flow picks an image (request 1000), sends it to the system
 * crop (request 900), shows the cropped bitmap and turns it into a ZXing BinaryBitmap. The decode
 * button waits for a LocationTracker fix and then decodes the QR code, passing its text,
 * coordinates and a JPEG of the image to ResultActivity. The decoding flag marks gallery-preview
 * mode and changes what Back does. The tracker is stopped and dropped on pause, stop or destroy.
 */
package zaltetec.cknb.com.zaltetec;

import Cknb.HiddenTag.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;

import zaltetec.cknb.com.zaltetec.util.CameraUtils;
import zaltetec.cknb.com.zaltetec.util.ConfirmDialog;
import zaltetec.cknb.com.zaltetec.util.LocationTracker;
import zaltetec.cknb.com.zaltetec.util.LoadingDialog;
import zaltetec.cknb.com.zaltetec.web.JsBridge;
import zaltetec.cknb.com.zaltetec.camera.ScanActivity;
import zaltetec.cknb.com.zaltetec.history.HistoryActivity;

public class MainActivity extends Activity {
	 /**
	  * Message what 1 shows a network or server error and finishes the screen; decodeQrImage drops
	  * any pending message 1 before it decodes.
	  */
	 public Handler handler;
	 RelativeLayout historyButton,  cameraButton, galleryButton;
	 public LinearLayout requestLayout, choiceLayout, noticeLayout;
	 public Button decodeButton,cancelButton;
	 public TextView callButton, mailButton;
	 public LinearLayout mainView,bottomButton;
	 public ImageView galleryImage;
	 public ProgressBar loadingProgress;

	 public double latitude, longitude;
	 /**
	  * Set only from a successful crop result; decodeQrImage decodes only when this is non-null.
	  */
	 public BinaryBitmap barcodeBitmap=null;
	 public Bitmap scanBitmap=null;
	 ResultActivity resultActivity=new ResultActivity();
	 private QRCodeReader reader;
	 WebView webView;
	 private ConfirmDialog confirmDialog;
	 private LocationTracker locationTracker;
	 private final int callPermissionCode = 123;
	 JsBridge jsBridge=new JsBridge(resultActivity);
	 /**
	  * True from the gallery pick until cancel, Back or the end of a decode attempt; while true,
	  * Back closes the preview instead of asking to exit.
	  */
	 public boolean decoding=false;
	 /**
	  * Tracks whether the choice panel is hidden; the request button flips it on each tap.
	  */
	 public boolean choiceHidden=true;
	 public boolean resultPending=false;
	 public LoadingDialog progressDialog=null;
	 public final int scanRequestCode = 1;
	 /**
	  * Asks for a 1:1 crop scaled to 200x200 with return-data set, so the bitmap comes back in the
	  * result extras under "data" instead of as a file; the result arrives under request code 900.
	  */
	 private void cropImage(Uri inputUri) {
		 Intent cropIntent = new Intent("com.android.camera.action.CROP");
		 cropIntent.setDataAndType(inputUri, "image/*");
		 cropIntent.putExtra("crop", "true");
		 cropIntent.putExtra("aspectX", 1);
		 cropIntent.putExtra("aspectY", 1);
		 cropIntent.putExtra("outputX", 200);
		 cropIntent.putExtra("outputY", 200);

		 cropIntent.putExtra("return-data", true);

		 int requestCode = 900;
		 startActivityForResult(cropIntent, requestCode);
	 }
	 private String pendingPhone;

		 public void sendMail() {
			 Uri uri = Uri.parse("mailto:contact@support.example");
			 startActivity(new Intent(Intent.ACTION_SENDTO, uri));

		 }

	 /**
	  * The number is saved before the request so onRequestPermissionsResult can dial it once the
	  * grant comes back. From API 23 up, CALL_PHONE is requested on every call; below that the
	  * dialer opens directly.
	  */
	 public void callPhone(String phoneNum) {

		 pendingPhone = phoneNum;

		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			 requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, callPermissionCode);
		 } else {
			 Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
					.parse(phoneNum));
			 try {
				 Log.e("CKNB", "callphone");
				 startActivity(callIntent);
			 } catch (SecurityException e) {
				 Log.e("CKNB", "callphoneException");
				 e.printStackTrace();
			 }
		 }
	 }

	 public void callSupport() {
		 // The argument is already a tel: URI, which callPhone parses directly into the dial
		 // intent.
		 callPhone("tel:02-555-0100");
	 }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
		
 	               // Only RESULT_OK moves on to cropping; a cancelled pick does nothing and leaves
 	               // decoding true.
 	               if(requestCode == 1000) { //앨범에서 선택
                        switch(resultCode) {
                        case RESULT_OK:
                               //이미지가 전달되었을때
                               Uri pickImageUri = data.getData();

                               cropImage(pickImageUri);

                               break;
                        }
                } else if(requestCode == 900) { //메인으로 선택된 이미지를 가져간다. 
		 resultPending = false;

		 Bundle extras;
		 // A cancelled crop can return a null Intent; the NullPointerException from getExtras is
		 // caught and the method returns.
		 try {
			 extras = data.getExtras();
		 } catch (Exception e) {
			 e.printStackTrace();
			 return;
		 }
		 // Without a bitmap in the extras the preview is not shown and barcodeBitmap keeps its old
		 // value.
		 if (resultCode != RESULT_OK || extras == null || extras.getParcelable("data") == null) {
			 return;
		 }
                               scanBitmap = extras.getParcelable("data");
	                      mainView.setVisibility(View.GONE);
	                      galleryImage.setImageBitmap(scanBitmap);
	                      galleryImage.setVisibility(View.VISIBLE);
	                      bottomButton.setVisibility(View.VISIBLE);
	                     
	                     
	                      // Holds one ARGB int per pixel; at the requested 200x200 output that is
	                      // 40,000 ints.
	                      int[] pixels = new int[scanBitmap.getWidth()*scanBitmap.getHeight()];
	                      scanBitmap.getPixels(pixels, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
	                      
	                      // RGBLuminanceSource reduces the pixels to luminance, and
	                      // HybridBinarizer turns that into the black-and-white BinaryBitmap that
	                      // QRCodeReader takes.
	                      RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(),pixels);
	                      barcodeBitmap = new BinaryBitmap(new HybridBinarizer(source));

                }
                                                                  
}

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String errorMessage = "";

					// The same rule as AgreeActivity.showNetworkError: with a network the server
					// is blamed, without one the user is asked to check the connection.
					if (CameraUtils.getInstance().isNetworkAvailable(MainActivity.this)) {
						errorMessage = getString(R.string.system_is_not);

					} else {
						errorMessage = getString(R.string.please_chek_network);
					}


					confirmDialog = new ConfirmDialog(MainActivity.this, errorMessage, getString(R.string.ok), null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							confirmDialog = null;
							// The loading dialog is also closed and cleared so nothing is left on
							// screen when the activity finishes.
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								progressDialog = null;
							}

							finish();
						}
					}, null);

					try {
						confirmDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
						confirmDialog = null;
					}
				}
			}
		};

		mainView = findViewById(R.id.mainView);
		webView = findViewById(R.id.main_webview);
		// Clearing the cache and using LOAD_NO_CACHE makes the banner come from the network each
		// time.
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);


		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollbarOverlay(false);

		webView.setInitialScale(100);
		webView.getSettings().setSupportZoom(false);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.qrservice.example:8090/board/banner.jsp");


		bottomButton = findViewById(R.id.bottomButton);
		decodeButton = findViewById(R.id.decodeButton);
		decodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown before the location check; decodeWhenLocated hides it again
				// when there is no fix yet.
				loadingProgress.setVisibility(View.VISIBLE);
				decodeWhenLocated();
			}
		});
		cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the main view but keeps barcodeBitmap, which is replaced only by the
				// next crop.
				decoding=false;
				loadingProgress.setVisibility(View.GONE);
				galleryImage.setVisibility(View.GONE);
				bottomButton.setVisibility(View.GONE);
				mainView.setVisibility(View.VISIBLE);
			}
		});

		galleryImage = findViewById(R.id.galleryImage);
		loadingProgress = findViewById(R.id.loadingProgress);

		historyButton = findViewById(R.id.btn_history);
		historyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
				startActivity(intent);
				// History and camera both finish this activity, so it is not left on the back
				// stack.
				finish();
			}
		});

		cameraButton = findViewById(R.id.btn_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent intent = new Intent(MainActivity.this, ScanActivity.class);
				startActivity(intent);
				finish();
			}
		});

		galleryButton = findViewById(R.id.btn_gallery);
		galleryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Set before the picker opens so Back during the later preview returns to the main
				// view.
				decoding=true;
				Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1000);
			}
		});


		requestLayout = findViewById(R.id.btn_request);
		requestLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if(choiceHidden){
					choiceLayout = findViewById(R.id.choice);
					choiceLayout.setVisibility(View.VISIBLE);
					choiceHidden=false;
				}
				else{
					choiceLayout = findViewById(R.id.choice);
					choiceLayout.setVisibility(View.GONE);
					choiceHidden=true;
				}
				
			}
		});


		callButton = findViewById(R.id.btn_call);
		callButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				callSupport();
			}
		});

		mailButton = findViewById(R.id.btn_mail);
		mailButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				sendMail();
			}
		});

		noticeLayout = findViewById(R.id.btn_notice);
		noticeLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Reuses ResultActivity to show the notice board URL; the GESIPAN extra is passed
				// as the string "true".
				Intent intent = new Intent(MainActivity.this, ResultActivity.class);
				intent.putExtra("RESULT", "http://www.qrservice.example:8090/board/MobileNotice_BoardList.do");
				intent.putExtra("GESIPAN", "true");
				startActivity(intent);
				finish();
			}
		});

	}
	
	/**
	 * onPause, onStop and onDestroy all stop and null the tracker; whichever runs first does the
	 * work, and the next decode tap creates a new tracker.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationTracker != null) {
			locationTracker.stopUpdates();
			locationTracker = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationTracker != null) {
			locationTracker.stopUpdates();
			locationTracker = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationTracker != null) {
			locationTracker.stopUpdates();
			locationTracker = null;
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In preview mode Back hides the preview; otherwise it asks whether to exit. Either
			// way decoding is cleared and the key is consumed.
			if(decoding==true){
				loadingProgress.setVisibility(View.GONE);
				galleryImage.setVisibility(View.GONE);
				bottomButton.setVisibility(View.GONE);
				mainView.setVisibility(View.VISIBLE);
			}
			else if(decoding==false){
				confirmDialog = new ConfirmDialog(this, getString(R.string.check_close), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						confirmDialog = null;

						finish();
						System.exit(0);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						confirmDialog = null;
					}
				});
				try {
					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					confirmDialog = null;
				}
			}
			
			decoding=false;

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


		if (requestCode == callPermissionCode) {
			// An empty result array, as from a cancelled request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(pendingPhone)));
			} else {
				Toast.makeText(this, R.string.denied, Toast.LENGTH_SHORT).show();
				// The request is repeated only when the system says a rationale should be shown;
				// after a permanent denial only the toast appears.
				if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
					callPhone(pendingPhone);
				}
			}
		}

	}

	/**
	 * The first tap creates a tracker and decodes at once with whatever coordinates it has. A
	 * later tap that finds latitude 0 asks for an update, hides the spinner and returns without
	 * decoding, so the user must tap again.
	 */
	private void decodeWhenLocated()
	{
		if (locationTracker == null) {
			locationTracker = new LocationTracker(this);
			if (locationTracker == null) return;
		} else {
			if (locationTracker.getLatitude() == 0) {
				locationTracker.updateLocation();
				loadingProgress.setVisibility(View.GONE);
				return;
			}
		}

		decodeQrImage();
	}

	private void decodeQrImage()
	{
		reader = new QRCodeReader();
	      

            try {
            	// Drops a queued error message so its dialog cannot appear over this decode.
            	handler.removeMessages(1);
            Result rawResult = null;

            // With no prepared image nothing is decoded and no dialog is shown.
            if(barcodeBitmap != null)
            {
			   try {
				   // A decode failure is only printed here; the null result then throws, so the
				   // outer catch shows the invalid-image dialog.
				   rawResult = reader.decode(barcodeBitmap, null);
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
			   if (rawResult == null) {
				   throw new Exception();
			   }
			   Intent intent = new Intent(MainActivity.this, ResultActivity.class);
			   // ZXing's Result.toString returns the decoded text.
			   intent.putExtra("RESULT", rawResult.toString());
			   intent.putExtra("LAT", locationTracker.getLatitude());
			   intent.putExtra("LON", locationTracker.getLongitude());

			   ByteArrayOutputStream stream = new ByteArrayOutputStream();
			   // The bitmap is sent as JPEG bytes at quality 50 in the SCANIMAGE extra.
			   scanBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			   intent.putExtra("SCANIMAGE", stream.toByteArray());
			   startActivity(intent);
			   finish();

            }

            
          } catch(Exception e) {
        	  // Any failure restores the main view and shows the invalid-image dialog; both of its
        	  // buttons only close it.
        	  e.printStackTrace();

              loadingProgress.setVisibility(View.GONE);
              galleryImage.setVisibility(View.GONE);
              bottomButton.setVisibility(View.GONE);
              mainView.setVisibility(View.VISIBLE);

              confirmDialog = new ConfirmDialog(this, getString(R.string.invalid_image), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      confirmDialog.dismiss();
                      confirmDialog = null;
                  }
              }, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      confirmDialog.dismiss();
                      confirmDialog = null;
                  }
              });
              try {
                  confirmDialog.show();
              } catch (Exception e1) {
                  e1.printStackTrace();
                  confirmDialog = null;
              }

            }
	            
		  finally {
			  // Runs on every path, so decoding is false after a success as well as after a
			  // failure.
			  decoding=false;
		}
	}

	

}
