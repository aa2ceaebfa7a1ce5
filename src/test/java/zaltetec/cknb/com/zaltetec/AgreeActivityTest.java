/*
 * Robolectric tests of the consent screen. Ticking the box and agreeing requests three
 * permissions. All granted stores the agreement flag and opens ScanActivity, while a denial shows
 * a toast and a dialog whose OK asks again. The cancel button and the back key both bring up a
 * close confirmation, and a page load error shows the network or system message. Permission
 * answers are delivered through the same activity-result path the platform uses, so the activity's
 * own result handling runs.
 */
package zaltetec.cknb.com.zaltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import Cknb.HiddenTag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import zaltetec.cknb.com.zaltetec.camera.ScanActivity;
import zaltetec.cknb.com.zaltetec.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class AgreeActivityTest {

    /**
     * JUnit creates a new test instance per method, so every test gets a fresh activity.
     */
    private AgreeActivity agree = Robolectric.setupActivity(AgreeActivity.class);

    /**
     * Fails unless the latest dialog is still showing, then reads its body text.
     */
    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.text_body)).getText().toString();
    }

    private PermissionsRequest clickAgree() {
        agree.findViewById(R.id.btn_agree).performClick();
        return shadowOf(agree).getLastRequestedPermission();
    }

    /** The user's answer, all granted but the given permission, delivered the way the platform does. */
    private void answer(PermissionsRequest r, String denied) {
        // Passing null for denied grants every entry, since equals(null) is false.
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = r.requestedPermissions[i].equals(denied) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The framework routes permission replies through this who-prefix, so Activity passes the
        // result on to onRequestPermissionsResult.
        shadowOf(agree).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void agreeingAsksPermissionsThenOpensScan() {
        // The box starts ticked (the other test agrees without touching it), so this click unticks
        // it and agreeing only shows the check_agree reminder.
        agree.findViewById(R.id.check_agree).performClick();
        agree.findViewById(R.id.btn_agree).performClick();
        assertEquals(agree.getString(R.string.check_agree), dialogText());

        // Ticks the box again, so agree now requests permissions.
        agree.findViewById(R.id.check_agree).performClick();
        PermissionsRequest r = clickAgree();
        assertEquals(3, r.requestedPermissions.length);
        assertTrue(Arrays.asList(r.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)));
        answer(r, null);
        // IntroActivityTest shows this flag decides whether the intro opens the agreement or the
        // scanner.
        assertEquals("true", PrefsUtils.getString(agree, "gps_service_agreement"));
        Intent next = shadowOf(agree).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("TermsOfService", false));
    }

    @Test
    public void deniedCloseAndPageErrorShowDialogs() {
        PermissionsRequest first = clickAgree();
        // Only CAMERA is denied; the other two are granted.
        answer(first, Manifest.permission.CAMERA);
        assertEquals(agree.getString(R.string.denied), ShadowToast.getTextOfLatestToast());
        // Only the start of the text is checked.
        assertTrue(dialogText().startsWith(agree.getString(R.string.please_allow_permission)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // A new request object proves OK asked for the permissions again.
        assertNotSame(first, shadowOf(agree).getLastRequestedPermission());
        // An unset preference reads as the empty string, so nothing was stored.
        assertEquals("", PrefsUtils.getString(agree, "gps_service_agreement"));

        agree.findViewById(R.id.btn_cancel).performClick();
        assertEquals(agree.getString(R.string.check_close), dialogText());
        // Cancelling the confirmation leaves the activity open, so the back key can show it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        agree.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(agree.getString(R.string.check_close), dialogText());

        WebView web = agree.findViewById(R.id.termofservice);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Either text is accepted because the choice
        // depends on whether a network is seen as available.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "http://127.0.0.1/");
        assertTrue(Arrays.asList(agree.getString(R.string.please_chek_network), agree.getString(R.string.system_is_not))
                .contains(dialogText()));
    }
}
