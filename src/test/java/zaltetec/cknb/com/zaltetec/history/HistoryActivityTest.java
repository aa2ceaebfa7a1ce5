/*
 * Drives the history screen under Robolectric against the real database singleton. Tests insert
 * records through HistoryDbHelper, start HistoryActivity, lay out its RecyclerView and read rows
 * by child index. The content, GPS and save time of record n all derive from n, so expected values
 * can be computed. Checks cover the order and 15-row limit, long-press deletion, and the intents
 * started by rows and by the detail screen.
 */
package zaltetec.cknb.com.zaltetec.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import Cknb.HiddenTag.R;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import zaltetec.cknb.com.zaltetec.MainActivity;
import zaltetec.cknb.com.zaltetec.ResultActivity;
import zaltetec.cknb.com.zaltetec.data.HistoryDbHelper;
import zaltetec.cknb.com.zaltetec.data.HistoryRecord;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * Record n is saved at T0 + n * DAY, so a larger n is newer.
     */
    private static final long T0 = 1_600_000_000_000L, DAY = 86_400_000L;
    private Activity a;
    private RecyclerView rv;

    @Before
    public void freshDbHelper() {
        // The static singleton would keep the previous test's application and database.
        ReflectionHelpers.setStaticField(HistoryDbHelper.class, "instance", null);
    }

    private SQLiteDatabase db() {
        return HistoryDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Gives record n content "c" + n, GPS "37.5," + n and its epoch-millis time as a string; the
     * table is created before each insert.
     */
    private void save(int n, String type) {
        HistoryRecord r = new HistoryRecord();
        r.image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        r.saveTime = Long.toString(T0 + n * DAY);
        r.saveGps = "37.5," + n;
        r.contentsType = type;
        r.saveContents = "c" + n;
        HistoryDbHelper.createTable(db());
        HistoryDbHelper.insertRecord(db(), r);
    }

    private void open() {
        a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        rv = a.findViewById(R.id.rv_list);
        layout();
    }

    private void layout() {
        // Runs pending main-thread work so adapter data is present before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 4000-pixel square lets every shown row be bound as a child, so getChildAt(i)
        // matches list position i.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 4000, 4000);
    }

    private String text(int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private long rows() {
        return DatabaseUtils.queryNumEntries(db(), "history_table");
    }

    @Test
    public void newestFirstAtMost15TapOpensDetail() {
        // Seventeen records, c0 to c16, are saved; only the newest 15 must remain, both in the
        // list and in the table.
        for (int n = 0; n < 17; n++) save(n, "TEXT");
        open();
        assertEquals(15, rv.getChildCount());
        assertEquals(15, rows());
        for (int i = 0; i < 15; i++) {
            // Row i holds record 16 - i, so row 0 is c16 and row 14 is c2; dates are formatted in
            // the default time zone.
            assertEquals("c" + (16 - i), text(i, R.id.txt2));
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(T0 + (16 - i) * DAY)), text(i, R.id.txt3));
        }
        // Row 3 is record 13, hence c13, TEXT, 37.5,13 and T0 + 13 * DAY.
        rv.getChildAt(3).performClick();
        Intent d = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), d.getComponent().getClassName());
        assertEquals("c13 TEXT 37.5,13 " + (T0 + 13 * DAY), d.getStringExtra("g_contents") + " "
                + d.getStringExtra("g_type") + " " + d.getStringExtra("g_gps") + " " + d.getStringExtra("g_uniqtime"));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressDeletesOnlyAfterOk() {
        // The list shows c2, c1, c0, so row 1 is c1.
        for (int n = 0; n < 3; n++) save(n, "TEXT");
        open();
        rv.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(3, rows());
        rv.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Lay out again so the children reflect the deletion.
        layout();
        assertEquals(2, rows());
        assertEquals(2, rv.getChildCount());
        assertEquals("c2", text(0, R.id.txt2));
        assertEquals("c0", text(1, R.id.txt2));
    }

    /**
     * Opens the detail screen from the intent the row click started, so it gets the same extras.
     */
    private Activity detail(int row) {
        rv.getChildAt(row).performClick();
        return Robolectric.buildActivity(HistoryDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailOpensPlaceAndUrl() {
        save(0, "TEXT");
        // The newer URL record c1 lists at row 0 and the TEXT record c0 at row 1.
        save(1, "URL");
        open();
        Activity d = detail(0);
        d.findViewById(R.id.text_location_event).performClick();
        assertEquals("http://maps.google.com/maps?q=37.5,1", shadowOf(d).getNextStartedActivity().getDataString());
        // The info event of the URL record hands its content to ResultActivity tagged HISTORY; on
        // the TEXT record below it starts nothing.
        d.findViewById(R.id.text_info_event).performClick();
        Intent r = shadowOf(d).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), r.getComponent().getClassName());
        assertEquals("c1", r.getStringExtra("RESULT"));
        assertEquals("HISTORY", r.getStringExtra("GUBUN"));
        d = detail(1);
        d.findViewById(R.id.text_info_event).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
