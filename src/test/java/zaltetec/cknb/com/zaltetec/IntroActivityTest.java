/*
 * Checks that the intro screen opens the agreement until the agreement flag is "true", and the
 * scanner afterwards.
 */
package zaltetec.cknb.com.zaltetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import zaltetec.cknb.com.zaltetec.camera.ScanActivity;
import zaltetec.cknb.com.zaltetec.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private String nextAfterOneSecond() {
        Activity intro = Robolectric.setupActivity(IntroActivity.class);
        // Advances the main looper clock by a second, so the intro's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(intro).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensAgreementFirstAndScanOnceAgreed() {
        assertEquals(AgreeActivity.class.getName(), nextAfterOneSecond());
        // Written through the application context; the next intro reads it.
        PrefsUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "gps_service_agreement", "true");
        assertEquals(ScanActivity.class.getName(), nextAfterOneSecond());
    }
}
