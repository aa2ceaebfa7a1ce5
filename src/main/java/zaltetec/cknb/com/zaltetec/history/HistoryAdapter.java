package zaltetec.cknb.com.zaltetec.history;

import Cknb.HiddenTag.R;

import com.b.a.a.a.a_2;
import com.b.a.a.a.b_2;

import java.util.ArrayList;

import zaltetec.cknb.com.zaltetec.data.HistoryRecord;
import zaltetec.cknb.com.zaltetec.util.CameraUtils;

/**
 * Fills each recycler_history row with the record's bitmap, type, contents and formatted time.
 */
public class HistoryAdapter  extends a_2<HistoryRecord, b_2> {

    private ArrayList<HistoryRecord> items;
    HistoryActivity activity;



    public HistoryAdapter(ArrayList _items, HistoryActivity activity) {
        super(R.layout.recycler_history, _items);
        // items is the activity's own historyList, not a copy.
        items = _items;
        this.activity = activity;
    }


    @Override
    protected void a(b_2 _helper, HistoryRecord _item) {
        _helper.a(R.id.img, _item.bitmap);
        _helper.a(R.id.txt1, _item.type);
        _helper.a(R.id.txt2, _item.contents);
        _helper.a(R.id.txt3, CameraUtils.getInstance().formatTimestamp(_item.time));

    }


}
