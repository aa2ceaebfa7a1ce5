/*
 * Owns the camera for a QR scan screen: it opens it, binds its preview to this surface and
 * receives every preview frame. While decoding is enabled and a listener is set, each frame is run
 * through a ZXing QRCodeReader, and a successful read hands the text and the raw frame to the
 * listener. The surface and the camera can become ready in either order; surfaceReady lets
 * whichever comes second attach the preview. Callers pair startCamera with stopCamera, and
 * stopping also cancels the self-reposting autofocus loop.
 */
package zaltetec.cknb.com.zaltetec.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Camera preview that reads QR codes: each preview frame (NV21) is decoded while QR decoding is
 * enabled, and a read hands the text and that frame to the listener.
 */
public class ScanSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * frame is the same NV21 buffer that was decoded, not a copy.
	 */
	public interface QrReadListener {
		void onQrCodeRead(String text, byte[] frame);
	}

	private Camera camera;
	private QrReadListener listener;
	/**
	 * One reader is reused for all frames, and it is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Frames are ignored until setQRDecodingEnabled(true).
	 */
	private boolean decodingEnabled = false;
	private boolean surfaceReady = false;
	/**
	 * Zero or less keeps startCamera from starting the autofocus loop.
	 */
	private long autofocusInterval = 0;

	/**
	 * Reposts itself every autofocusInterval milliseconds until removeCallbacks or a released
	 * camera stops it. A failed autoFocus is logged and the loop goes on.
	 */
	private final Runnable autofocus = new Runnable() {
		@Override
		public void run() {
			if (camera == null) return;
			try {
				camera.autoFocus(null);
			} catch (RuntimeException e) {
				Log.e("ScanSurfaceView", "autoFocus", e);
			}
			postDelayed(this, autofocusInterval);
		}
	};

	/**
	 * The only constructor takes an AttributeSet, so the view is built by layout inflation.
	 */
	public ScanSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public Camera getCamera() {
		return camera;
	}

	public void setQRDecodingEnabled(boolean enabled) {
		decodingEnabled = enabled;
	}

	public void setOnQRCodeReadListener(QrReadListener listener) {
		this.listener = listener;
	}

	public void setAutofocusInterval(long interval) {
		autofocusInterval = interval;
	}

	public void setTorchEnabled(boolean enabled) {
		if (camera == null) return;
		// Read-modify-write of the parameters. A closed camera makes this a no-op.
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
	}

	/** Opens the back camera, unless it is open already. */
	public void initCamera() {
		// The early return keeps repeated starts from opening a second camera.
		if (camera != null) return;
		try {
			camera = Camera.open();
			// Rotates the preview by 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			Log.e("ScanSurfaceView", "Camera.open", e);
			// A failed open leaves camera null, and startCamera then returns without a preview.
			camera = null;
		}
	}

	/** Opens the camera if needed and starts the preview, its decoding and autofocus. */
	public void startCamera() {
		initCamera();
		if (camera == null) return;
		try {
			// Before the surface exists, surfaceCreated attaches the preview later instead.
			if (surfaceReady) camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e("ScanSurfaceView", "setPreviewDisplay", e);
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
		// Removing first keeps repeated starts from stacking two autofocus loops.
		removeCallbacks(autofocus);
		if (autofocusInterval > 0) postDelayed(autofocus, autofocusInterval);
	}

	/** Stops the preview and releases the camera. */
	public void stopCamera() {
		removeCallbacks(autofocus);
		if (camera == null) return;
		// The callback is cleared before stopping and releasing, so no frame reaches a released
		// camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!decodingEnabled || listener == null || data == null) return;
		// The luminance source reads only the first width*height bytes, which form NV21's Y plane.
		// For example, a 640x480 frame is 460800 bytes, of which the first 307200 are read.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			// A frame without a readable code throws ReaderException; the frame is dropped and the
			// next one is tried.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			// Runs after both success and failure, so state from one frame never carries into the
			// next.
			reader.reset();
		}
		// Called outside the try, so the ReaderException catch does not cover the listener.
		listener.onQrCodeRead(result.getText(), data);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set even while the camera is closed, so a later startCamera attaches the preview.
		surfaceReady = true;
		if (camera == null) return;
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("ScanSurfaceView", "setPreviewDisplay", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes; the preview keeps running until stopCamera.
		surfaceReady = false;
	}
}
