/*
 * Runs the QR scanning screen: it inflates the camera layout into the main layout, restores the
 * ring and vibrate toggles from preferences and starts the camera. Each decoded code arrives
 * through onQrCodeRead. That method gives feedback, crops the preview frame to the on-screen box
 * of the QR image view, and stores a small JPEG in ByteHolder.buffer. It then passes the text and
 * the latitude and longitude to ResultActivity and finishes. The location tracker is created
 * lazily in onResume and onActivityResult, and it is stopped and set to null in onPause, onStop,
 * onDestroy and after a read.
 */
package zaltetec.cknb.com.zaltetec.camera;

import Cknb.HiddenTag.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

import zaltetec.cknb.com.zaltetec.MainActivity;
import zaltetec.cknb.com.zaltetec.ResultActivity;
import zaltetec.cknb.com.zaltetec.util.ByteHolder;
import zaltetec.cknb.com.zaltetec.util.CameraUtils;
import zaltetec.cknb.com.zaltetec.util.ConfirmDialog;
import zaltetec.cknb.com.zaltetec.util.LoadingDialog;
import zaltetec.cknb.com.zaltetec.util.LocationTracker;
import zaltetec.cknb.com.zaltetec.util.PrefsUtils;
import zaltetec.cknb.com.zaltetec.util.SoundPlayer;

public class ScanActivity extends Activity implements ScanSurfaceView.QrReadListener
{
	private LinearLayout backButton;
	private ImageButton flashButton, vibButton, ringButton;
	public ScanSurfaceView surfaceView;
	private ViewGroup mainLayout;
	/**
	 * On-screen box of this view, measured at read time, chooses which part of the preview frame
	 * is kept.
	 */
	private ImageView qrImageView = null;
	private Bitmap previewBitmap = null;
	private int qrImageWidth;
	private int qrImageHeight;
	private int qrImageScreenX, qrImageScreenY;
	private Bitmap croppedBitmap = null;
	private int cropWidth, cropHeight;
	/**
	 * Both flags are loaded from the "set_vib" and "set_ring" preferences in setupViews and
	 * written back on every toggle tap.
	 */
	private boolean vibrateEnabled = false, ringEnabled = false;
	/**
	 * Set to 0 in onCreate; if no tracker exists when a code is read, the result screen receives
	 * these last values.
	 */
	public double latitude, longitude;
	private ConfirmDialog errorDialog;
	public LoadingDialog loadingDialog = null;
	private SoundPlayer soundPlayer = null;
	/**
	 * Set only by onActivityResult for request 1000; while true, onResume does not refresh an
	 * existing tracker.
	 */
	public boolean cameraUnavailable = false;
	private LocationTracker gpsTracker;
	/**
	 * Crop origin and size are in preview-frame pixels, not screen pixels.
	 */
	private int cropTop;
	private int cropLeft;

	/**
	 * Needs mainLayout to be set first: the layout is inflated into it with attachToRoot true, so
	 * the returned view is mainLayout and the lookups below search it.
	 */
	private void setupViews()
	{
		View view = getLayoutInflater().inflate(R.layout.surfaceview, mainLayout, true);
		surfaceView = view.findViewById(R.id.qrdecoderview);
		surfaceView.setQRDecodingEnabled(true);
		qrImageView = view.findViewById(R.id.qr_image);
		backButton = view.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent backIntent = new Intent(ScanActivity.this, MainActivity.class);
				ScanActivity.this.startActivity(backIntent);
				ScanActivity.this.finish();
			}
		});
		flashButton = view.findViewById(R.id.btn_flash);
		flashButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The button's selected state is the only record of the torch state; each tap
				// flips it and pushes it to the camera.
				flashButton.setSelected(!flashButton.isSelected());
				surfaceView.setTorchEnabled(flashButton.isSelected());
			}
		});
		ringButton = view.findViewById(R.id.btn_ring);
		ringButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ringButton.setSelected(!ringButton.isSelected());
				if (ringButton.isSelected())
					ringEnabled = true;
				else
					ringEnabled = false;
				PrefsUtils.putBoolean(ScanActivity.this, "set_ring", ringEnabled);
			}
		});

		// The stored value is applied before any tap can happen, so the button and the flag start
		// out in agreement.
		ringEnabled = PrefsUtils.getBoolean(this, "set_ring");
		ringButton.setSelected(ringEnabled);

		vibButton = view.findViewById(R.id.btn_vib);
		vibrateEnabled = PrefsUtils.getBoolean(this, "set_vib");
		vibButton.setSelected(vibrateEnabled);
		vibButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				vibButton.setSelected(!vibButton.isSelected());
				if (vibButton.isSelected())
					vibrateEnabled = true;
				else
					vibrateEnabled = false;
				PrefsUtils.putBoolean(ScanActivity.this, "set_vib", vibrateEnabled);
			}
		});
		surfaceView.setAutofocusInterval(1300L);
		surfaceView.setOnQRCodeReadListener(this);
		// The camera is initialised and started here, and onResume calls startCamera again.
		surfaceView.initCamera();
		surfaceView.startCamera();
	}

	/**
	 * Gets the decoded text and the raw preview frame; the frame is used only for the thumbnail.
	 */
	@Override
	public void onQrCodeRead(String text, byte[] bytes)
	{
		if (vibrateEnabled)
		{
			final Vibrator vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(500);
		}
		if (ringEnabled)
			soundPlayer.playSound(1);
		// These must be read before cropPreview, which converts exactly these fields into preview
		// coordinates.
		qrImageWidth = qrImageView.getMeasuredWidth();
		qrImageHeight = qrImageView.getMeasuredHeight();
		int[] locations = new int[2];
		qrImageView.getLocationOnScreen(locations);
		qrImageScreenX = locations[0];
		qrImageScreenY = locations[1];
		cropPreview(bytes);
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("RESULT", text);
		// Takes one fix and stops the tracker, so a later onPause or onStop finds null and does
		// nothing.
		if (gpsTracker != null)
		{
			Log.d("GPSinfo", "scan GPSinfo");
			latitude = gpsTracker.getLatitude();
			longitude = gpsTracker.getLongitude();
			gpsTracker.stopUpdates();
			gpsTracker = null;
		}
		intent.putExtra("LAT", latitude);
		intent.putExtra("LON", longitude);
		startActivity(intent);
		// Finishing removes the scanner from the back stack once the result screen is started.
		finish();
	}

	/**
	 * Only request code 1000 is handled. RESULT_OK resumes location updates. RESULT_CANCELED marks
	 * the camera unavailable and shows a dialog whose message depends on network availability;
	 * either dialog's button returns to MainActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK)
		{
			cameraUnavailable = false;
			if (gpsTracker == null)
				gpsTracker = new LocationTracker(this);
			gpsTracker.updateLocation();
		}
		else if (requestCode == 1000 && resultCode == Activity.RESULT_CANCELED)
		{
			cameraUnavailable = true;
			if (CameraUtils.getInstance().isNetworkAvailable(this))
				errorDialog = new ConfirmDialog(this, getString(R.string.system_is_not) + " " + getString(R.string.close_camera), getString(R.string.ok), null, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						errorDialog.dismiss();
						errorDialog = null;
						Intent intent = new Intent(ScanActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, null);
			else
				errorDialog = new ConfirmDialog(this, getString(R.string.please_chek_network), getString(R.string.ok), null, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						errorDialog.dismiss();
						errorDialog = null;
						Intent intent = new Intent(ScanActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, null);
			// If show throws, the exception is printed, the reference is cleared and the activity
			// stays open with no dialog.
			try
			{
				errorDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				errorDialog = null;
			}
		}
	}

	/**
	 * Scales the view's screen box into the preview frame with swapped axes. Example: a 1080x1920
	 * main layout, a view at (140, 560) sized 800x800, and a 1280x720 preview give cropLeft
	 * 560/1920*1280=373, cropTop 140/1080*720=93, and a 533x533 crop.
	 */
	public void cropPreview(byte[] bytes)
	{
		Camera.Parameters params = surfaceView.getCamera().getParameters();
		int mainW = mainLayout.getMeasuredWidth();
		int mainH = mainLayout.getMeasuredHeight();
		int previewW = params.getPreviewSize().width;
		int previewH = params.getPreviewSize().height;
		int previewFormat = params.getPreviewFormat();
		// The preview frame is rotated against the screen: screen Y maps to preview X and vice versa
		cropLeft = (int)((float)qrImageScreenY / mainH * previewW);
		cropTop = (int)((float)qrImageScreenX / mainW * previewH);
		cropWidth = (int)((float)qrImageHeight / mainH * previewW);
		cropHeight = (int)((float)qrImageWidth / mainW * previewH);

		// The whole frame is turned into a JPEG and decoded into a Bitmap; the crop is taken
		// afterwards in bitmap coordinates.
		YuvImage yuvImage = new YuvImage(bytes, previewFormat, previewW, previewH, null);
		Rect rect = new Rect(0, 0, previewW, previewH);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Frames wider than 2000 pixels are compressed at quality 50 instead of 80 to keep the
		// buffer smaller.
		int quality = previewW > 2000 ? 50 : 80;
		yuvImage.compressToJpeg(rect, quality, outputStream);

		// Frees the bitmap from an earlier read before the field is replaced.
		if (previewBitmap != null)
		{
			previewBitmap.recycle();
		}
		previewBitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());
		croppedBitmap = CameraUtils.getInstance().cropBitmap(previewBitmap, cropLeft, cropTop, cropWidth, cropHeight);
		// The cropped bitmap is scaled with 200 and encoded, replacing whatever ByteHolder.buffer
		// held.
		ByteHolder.buffer = CameraUtils.getInstance().toJpegBytes(CameraUtils.getInstance().scaleBitmap(croppedBitmap, 200));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		// onPause removes messageWhat messages from this handler, so it has to exist before any
		// pause can occur.
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
			}
		};

		mainLayout = findViewById(R.id.main_layout);
		soundPlayer = new SoundPlayer();
		soundPlayer.init(getBaseContext());
		soundPlayer.loadSound(1, R.raw.dingdong);
		// A true TermsOfService extra records the GPS agreement as "true"; a missing or false
		// extra leaves the stored value as it was.
		Bundle intentBundle = getIntent().getExtras();
		if (intentBundle != null)
		{
			if (intentBundle.getBoolean("TermsOfService"))
				PrefsUtils.putString(getApplicationContext(), "gps_service_agreement", "true");
		}
		latitude = 0;
		longitude = 0;
		// setupViews runs last, after mainLayout and soundPlayer are ready, because a read can
		// call soundPlayer.
		setupViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (gpsTracker != null)
		{
			gpsTracker.stopUpdates();
			gpsTracker = null;
		}
	}

	public final int messageWhat = 1;
	public Handler messageHandler;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back explicitly opens MainActivity and finishes, like the on-screen back button; other
		// keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(ScanActivity.this, MainActivity.class);
			ScanActivity.this.startActivity(intent);
			ScanActivity.this.finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The loading dialog is dismissed and dropped so it does not stay attached to a paused
		// window.
		if (loadingDialog != null)
		{
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			loadingDialog = null;
		}

		// The camera is released on pause and restarted by onResume.
		if (surfaceView != null)
		{
			surfaceView.stopCamera();
		}
		if (gpsTracker != null)
		{
			gpsTracker.stopUpdates();
			gpsTracker = null;
		}
		messageHandler.removeMessages(messageWhat);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (surfaceView != null)
		{
			surfaceView.startCamera();
		}
		// A missing tracker is recreated; an existing one is refreshed only while the camera is
		// not marked unavailable.
		if (gpsTracker == null)
			gpsTracker = new LocationTracker(this);
		else if (!cameraUnavailable)
			gpsTracker.updateLocation();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Same teardown as onPause, so the tracker cannot outlive the visible screen even if
		// onPause skipped it.
		if (gpsTracker != null)
		{
			gpsTracker.stopUpdates();
			gpsTracker = null;
		}
	}
}
