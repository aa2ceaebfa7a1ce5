/*
 * Shows the saved history as a list read from the history_table SQLite table, and trims that table
 * to 15 records on each load. onCreate runs loadHistory to fill historyList, then setupAdapter
 * hands that list to HistoryAdapter. Tapping a row opens HistoryDetailActivity with the record's
 * fields as extras. A long press asks for confirmation, then deleteItem removes the row from the
 * database and from historyList. Both the on-screen back button and the hardware back key start
 * MainActivity and finish this screen.
 */
package zaltetec.cknb.com.zaltetec.history;

import Cknb.HiddenTag.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

import zaltetec.cknb.com.zaltetec.MainActivity;
import zaltetec.cknb.com.zaltetec.data.HistoryDbHelper;
import zaltetec.cknb.com.zaltetec.data.HistoryRecord;
import zaltetec.cknb.com.zaltetec.util.BitmapUtils;
import zaltetec.cknb.com.zaltetec.util.ConfirmDialog;
import zaltetec.cknb.com.zaltetec.util.PulseAnimator;

/**
 * Screen state lives in fields: historyList is built by loadHistory, and confirmDialog holds the
 * dialog that is currently open, if there is one.
 */
public class HistoryActivity extends Activity {
    private RecyclerView recyclerView;
    private ArrayList<HistoryRecord> historyList;
    private HistoryAdapter adapter;
    private LinearLayout backButton;

    Context context;

    ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        context = this;
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryActivity.this, MainActivity.class);
                startActivity(intent);
                finish();//닫기
            }
        });
        recyclerView = findViewById(R.id.rv_list);
        // The list's own bounds are fixed, so adapter changes do not force RecyclerView to
        // re-measure it.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        // loadHistory must run first, because setupAdapter passes historyList to the adapter and
        // the list would still be null otherwise.
        loadHistory();
        setupAdapter();

    }
    private void loadHistory() {
        historyList = new ArrayList<>();
        SQLiteDatabase db = HistoryDbHelper.getInstance(this).getWritableDatabase();
        HistoryDbHelper.createTable(db);

        // The cursor indexes 0 to 5 read below follow the order of this column array. With no
        // orderBy, rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query("history_table", new String[]{"_id", "image", "save_time", "save_gps", "contents_type", "save_contents"}, null, null, null, null, null);
        cursor.moveToFirst();
        // On an empty table, isAfterLast is already true after moveToFirst, so the loop is skipped
        // and the list stays empty.
        while (!cursor.isAfterLast()) {
            HistoryRecord record = new HistoryRecord();
            record.id = cursor.getInt(0);
            record.image = BitmapUtils.decodeBitmap(cursor.getBlob(1));
            record.saveTime = cursor.getString(2);
            record.saveGps = cursor.getString(3);
            record.contentsType = cursor.getString(4);
            record.saveContents = cursor.getString(5);
            // Inserting at index 0 reverses the cursor order, so the first rows read end up at the
            // tail of the list.
            historyList.add(0, record);
            cursor.moveToNext();
        }
        // 15개가 넘으면 오래된 기록을 지우고 15개만 남기기
        if(historyList.size() > 15){
            // Removing works from the end, which keeps the lower indexes valid. For example, with
            // 18 records, i runs 18, 17, 16, which deletes indexes 17, 16 and 15 from both the
            // table and the list and leaves 15.
            for(int i = historyList.size(); i > 15; i--){
                HistoryDbHelper.deleteRecord(db, historyList.get(i-1).id);
                historyList.remove(i-1);
            }
        }
        cursor.close();
        db.close();
    }
    /**
     * The id is read from the adapter's data at the pressed position, and then the same position
     * is removed from historyList. The whole list is refreshed afterwards, not just the one row.
     */
    private void deleteItem(BaseQuickAdapter _adapter, int _position) {
        int recordId = ((HistoryRecord) _adapter.getData().get(_position)).id;
        SQLiteDatabase db = HistoryDbHelper.getInstance(this).getWritableDatabase();
        HistoryDbHelper.deleteRecord(db, recordId);
        db.close();
        historyList.remove(_position);
        adapter.notifyDataSetChanged();
    }
    private void setupAdapter() {
        adapter = new HistoryAdapter(historyList, this);
        adapter.setAdapterAnimation(new PulseAnimator());
        // With false, PulseAnimator plays every time a row is bound, not only on a row's first
        // appearance.
        adapter.setAnimationFirstOnly(false);
        // Both listeners are field initializers, so they already exist when onCreate calls
        // setupAdapter.
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(deleteListener);
        recyclerView.setAdapter(adapter);
    }


    /**
     * The long-pressed position is captured as final so that the confirm button can delete that
     * same item later.
     */
    OnItemLongClickListener deleteListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final BaseQuickAdapter _adapter, View view, final int _position) {
            String msg = getString(R.string.delete_history);
            // The dialog is kept in a field so that each button callback can dismiss it and clear
            // the reference.
            confirmDialog = new ConfirmDialog(HistoryActivity.this, msg
                    , getString(R.string.ok), getString(R.string.cancel)
                    , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                    deleteItem(_adapter, _position);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            });

            // If show throws, the trace is printed and the field is cleared, so no dialog stays
            // referenced.
            try {
                confirmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                confirmDialog = null;
            }
            return false;
        }
    };



    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter _adapter, View view, int _position) {
            List<HistoryRecord> items = _adapter.getData();

            // These extra keys must match the ones HistoryDetailActivity reads. The decoded image
            // is not passed on.
            Intent intent = new Intent(HistoryActivity.this, HistoryDetailActivity.class);
            intent.putExtra("g_uniqtime",items.get(_position).saveTime);
            intent.putExtra("g_contents",items.get(_position).saveContents);
            intent.putExtra("g_type",items.get(_position).contentsType);
            intent.putExtra("g_gps",items.get(_position).saveGps);
            startActivity(intent);
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to a fresh MainActivity, the same as the back button, and returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(HistoryActivity.this, MainActivity.class);
            startActivity(intent);
            finish();//닫기
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
