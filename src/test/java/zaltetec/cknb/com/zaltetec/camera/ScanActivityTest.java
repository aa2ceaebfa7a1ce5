/*
 * Robolectric tests of the scan screen. Camera frames are fed through the shadow camera's preview
 * callback, and a network-provider fix is set before each test. The first test checks that a blank
 * frame changes nothing. A QR frame opens ResultActivity with the text and place and finishes the
 * scanner, even on a second frame. It also checks that ByteHolder.buffer gets a JPEG crop, at most
 * 200 pixels a side, that still decodes to the text. The other tests check that ring, vibration
 * and torch settings take effect and survive a reopen, and that both the back button and the back
 * key return to MainActivity.
 */
package zaltetec.cknb.com.zaltetec.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Cknb.HiddenTag.R;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import zaltetec.cknb.com.zaltetec.MainActivity;
import zaltetec.cknb.com.zaltetec.ResultActivity;
import zaltetec.cknb.com.zaltetec.TestSupport;
import zaltetec.cknb.com.zaltetec.util.ByteHolder;
import zaltetec.cknb.com.zaltetec.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private static final String TAG = "https://tag.example/42";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void givePlace() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(37.5665);
        place.setLongitude(126.978);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place);
    }

    private ActivityController<ScanActivity> open(Intent intent) {
        ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // Idling runs work ScanActivity posted during start-up before any frame is fed.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private ScanActivity openFromMain() {
        return open(new Intent(app, ScanActivity.class)).get();
    }

    private Intent scan(ScanActivity scan, String text) throws Exception {
        // Feeds a 640x480 NV21 frame to the registered preview callback. The result is the next
        // started activity, or null if none.
        shadowOf(scan.surfaceView.getCamera()).invokePreviewCallback(TestSupport.qrFrame(text, 640, 480));
        return shadowOf(scan).getNextStartedActivity();
    }

    private static void assertOpened(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private boolean rang(ScanActivity scan) {
        // Reaches the private sound player's SoundPool by reflection to see whether the dingdong
        // sound played.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "soundPlayer"), "soundPool");
        return shadowOf(pool).wasResourcePlayed(R.raw.dingdong);
    }

    @Test
    public void qrFrameOpensResultWithTextPlaceAndCropAroundGuide() throws Exception {
        // TermsOfService true makes the scanner store the agreement flag itself.
        ScanActivity scan = open(new Intent(app, ScanActivity.class).putExtra("TermsOfService", true)).get();
        assertEquals("true", PrefsUtils.getString(app, "gps_service_agreement"));
        // A frame with no code starts nothing and leaves the scanner open.
        assertNull(scan(scan, null));
        assertFalse(scan.isFinishing());

        Intent result = scan(scan, TAG);
        assertOpened(ResultActivity.class, result);
        assertEquals(TAG, result.getStringExtra("RESULT"));
        assertEquals(37.5665, result.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(126.978, result.getDoubleExtra("LON", 0), 1e-9);
        assertTrue(scan.isFinishing());
        // the camera goes on sending frames until onPause: a second read must not crash and keeps the place
        assertEquals(37.5665, scan(scan, TAG).getDoubleExtra("LAT", 0), 1e-9);
        // Ring and vibration are off on a first open, so a read neither vibrates nor plays a
        // sound.
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertFalse(rang(scan));

        byte[] jpeg = ByteHolder.buffer;
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap crop = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = crop.getWidth(), h = crop.getHeight();
        // The frame's code is 240 pixels (half of 480), but the stored crop's longer side is 200.
        assertEquals(200, Math.max(w, h));
        int[] px = new int[w * h];
        crop.getPixels(px, 0, w, 0, 0, w, h);
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        // The crop must still hold the whole code, so it decodes to TAG.
        assertEquals(TAG, new QRCodeReader().decode(read).getText());
    }

    @Test
    public void ringAndVibrateComeBackOnNextOpenAndTorchReachesCamera() throws Exception {
        ActivityController<ScanActivity> first = open(new Intent(app, ScanActivity.class));
        ScanActivity scan = first.get();
        scan.findViewById(R.id.btn_ring).performClick();
        scan.findViewById(R.id.btn_vib).performClick();
        scan.findViewById(R.id.btn_flash).performClick();
        Camera.Parameters params = scan.surfaceView.getCamera().getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
        // Runs the full lifecycle to destroy, so the next open can only know the settings from
        // what was stored.
        first.pause().stop().destroy();

        scan = openFromMain();
        // Both toggles come back selected on the reopened screen.
        assertTrue(scan.findViewById(R.id.btn_ring).isSelected());
        assertTrue(scan.findViewById(R.id.btn_vib).isSelected());
        assertOpened(ResultActivity.class, scan(scan, TAG));
        // A read on the reopened screen vibrates for 500 ms.
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(rang(scan));
    }

    @Test
    public void backButtonAndBackKeyOpenMain() {
        ScanActivity scan = openFromMain();
        scan.findViewById(R.id.back_btn).performClick();
        assertOpened(MainActivity.class, shadowOf(scan).getNextStartedActivity());
        assertTrue(scan.isFinishing());

        scan = openFromMain();
        // True means the back key was consumed and handled by the scanner.
        assertTrue(scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertOpened(MainActivity.class, shadowOf(scan).getNextStartedActivity());
        assertTrue(scan.isFinishing());
    }
}
