/*
 * Robolectric tests of the main screen. One test runs the gallery flow: pick an image, answer the
 * crop request with a bitmap, then decode or cancel. A readable code opens ResultActivity with the
 * text, the last GPS fix and a JPEG. An unreadable one shows invalid_image, and a crop with no
 * bitmap changes nothing. The other test covers the banner page, the back-key confirmation, the
 * call and mail choices (including repeated call-permission denials), the notice board, history
 * and camera buttons. Pending requests are answered in order through receiveResult.
 */
package zaltetec.cknb.com.zaltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Cknb.HiddenTag.R;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zaltetec.cknb.com.zaltetec.camera.ScanActivity;
import zaltetec.cknb.com.zaltetec.history.HistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume.
     */
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Consumes the next startActivityForResult request and answers it with RESULT_OK. The asked
     * intent is returned so callers can check what was requested.
     */
    private Intent reply(Activity a, Intent data) {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        return asked;
    }

    /**
     * The first reply gives the picked image URI. The second answers the crop request, which must
     * carry that URI as data, with the cropped bitmap in the "data" extra. A good crop hides the
     * main view and shows the bottom buttons.
     */
    private void crop(MainActivity a, Bitmap cropped) {
        a.findViewById(R.id.btn_gallery).performClick();
        Uri image = Uri.parse("content://media/7");
        reply(a, new Intent().setData(image));
        assertEquals(image, reply(a, new Intent().putExtra("data", cropped)).getData());
        assertEquals(View.GONE, a.mainView.getVisibility());
        assertEquals(View.VISIBLE, a.bottomButton.getVisibility());
    }

    private void assertMainBack(MainActivity a) {
        assertEquals(View.VISIBLE, a.mainView.getVisibility());
        assertEquals(View.GONE, a.bottomButton.getVisibility());
    }

    private Intent next(Activity a, Class<?> opened) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(opened.getName(), i.getComponent().getClassName());
        return i;
    }

    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_body)).getText().toString();
    }

    // As the system answers a permission request.
    private void answer(MainActivity a, int grant) {
        // Built from the same strings as PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES and
        // _RESULTS. The assertion also proves the request asked for CALL_PHONE alone.
        String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        String[] call = {Manifest.permission.CALL_PHONE};
        Intent answer = new Intent().putExtra(extra + "NAMES", call).putExtra(extra + "RESULTS", new int[] {grant});
        assertArrayEquals(call, reply(a, answer).getStringArrayExtra(extra + "NAMES"));
    }

    @Test
    public void galleryDecode() throws Exception {
        // Grants location and fakes a last GPS fix at 37.56, 126.97, for the LAT and LON extras.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String gps = LocationManager.GPS_PROVIDER;
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(gps, true);
        Location at = new Location(gps);
        at.setLatitude(37.56);
        at.setLongitude(126.97);
        shadowOf(lm).setLastKnownLocation(gps, at);

        MainActivity a = open();
        crop(a, TestSupport.qrBitmap("HT-4711", 200));
        a.decodeButton.performClick();
        Intent result = next(a, ResultActivity.class);
        assertEquals("HT-4711", result.getStringExtra("RESULT"));
        // The doubles concatenate as "37.56 126.97".
        assertEquals("37.56 126.97", result.getDoubleExtra("LAT", 0) + " " + result.getDoubleExtra("LON", 0));
        byte[] jpeg = result.getByteArrayExtra("SCANIMAGE");
        // FF D8 is the JPEG start-of-image marker.
        assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));

        MainActivity b = open();
        // A blank bitmap holds no code, so decoding fails.
        crop(b, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        b.decodeButton.performClick();
        assertEquals(b.getString(R.string.invalid_image), dialogText());
        assertMainBack(b);

        crop(b, TestSupport.qrBitmap("HT-4711", 200));
        // Cancelling after a good crop also restores the main view without opening anything.
        b.cancelButton.performClick();
        assertMainBack(b);

        // A crop that returns no bitmap leaves the main view as it is.
        b.findViewById(R.id.btn_gallery).performClick();
        // The crop reply below carries no bitmap.
        reply(b, new Intent().setData(Uri.parse("content://media/8")));
        reply(b, new Intent());
        assertMainBack(b);
    }

    @Test
    public void mainScreenButtons() {
        MainActivity a = open();
        // The banner page loads on open.
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().endsWith("/board/banner.jsp"));
        int back = KeyEvent.KEYCODE_BACK;
        a.onKeyDown(back, new KeyEvent(KeyEvent.ACTION_DOWN, back));
        assertEquals(a.getString(R.string.check_close), dialogText());

        View choice = a.findViewById(R.id.choice);
        // The first click shows the call and mail choice; the click further down hides it again.
        a.requestLayout.performClick();
        assertEquals(View.VISIBLE, choice.getVisibility());
        a.callButton.performClick();
        // A granted permission leads straight to the dialer with the fixed number.
        answer(a, PackageManager.PERMISSION_GRANTED);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:02-555-0100", dial.getAction() + " " + dial.getDataString());
        shadowOf(a).clearNextStartedActivities();
        // Denied once: asked again; denied for good: only the toast, no endless asking.
        String call = Manifest.permission.CALL_PHONE;
        // With a rationale shown, a denial toasts and requests again; the second answer consumes
        // that repeat request.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(call, true);
        a.callButton.performClick();
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals(a.getString(R.string.denied), ShadowToast.getTextOfLatestToast());
        // Without a rationale, a denial only toasts: two toasts in all, and nothing left pending.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(call, false);
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a.mailButton.performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        // Only the SENDTO action and the mailto scheme are checked.
        assertEquals(Intent.ACTION_SENDTO + " mailto", mail.getAction() + " " + mail.getData().getScheme());
        a.requestLayout.performClick();
        assertEquals(View.GONE, choice.getVisibility());

        // The notice board goes to ResultActivity with GESIPAN "true", which loads the list URL as
        // given.
        a.noticeLayout.performClick();
        Intent notice = next(a, ResultActivity.class);
        assertTrue(notice.getStringExtra("RESULT").endsWith("/board/MobileNotice_BoardList.do"));
        assertEquals("true", notice.getStringExtra("GESIPAN"));
        a.findViewById(R.id.btn_history).performClick();
        next(a, HistoryActivity.class);
        a.findViewById(R.id.btn_camera).performClick();
        next(a, ScanActivity.class);
    }
}
