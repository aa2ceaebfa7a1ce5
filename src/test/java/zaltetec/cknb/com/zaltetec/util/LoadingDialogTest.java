/*
 * Checks LoadingDialog on a bare Robolectric Activity. After show(), its content text must be the
 * GPS-loading string and its progress bar must be visible. A listener assigned to the public
 * clickListener field must receive clicks from both buttons.
 */
package zaltetec.cknb.com.zaltetec.util;

import static org.junit.Assert.assertEquals;

import Cknb.HiddenTag.R;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsLocationTextAndWiresBothButtons() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Integer> clicked = new ArrayList<>();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.clickListener = v -> clicked.add(v.getId());
        dialog.show();
        assertEquals(activity.getString(R.string.txt_scan_gpsload_content), dialog.contentView.getText().toString());
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        dialog.leftButton.performClick();
        dialog.rightButton.performClick();
        // Ids are recorded in click order, so the left button must report first.
        assertEquals(List.of(R.id.btn_left, R.id.btn_right), clicked);
    }
}
