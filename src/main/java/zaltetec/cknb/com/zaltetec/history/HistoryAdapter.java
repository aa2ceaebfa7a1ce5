/*
 * Adapter used by HistoryActivity. The list it gets is passed to BaseQuickAdapter for binding and
 * also kept in items, and activity holds the owning screen.
 */
package zaltetec.cknb.com.zaltetec.history;

import Cknb.HiddenTag.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

import zaltetec.cknb.com.zaltetec.data.HistoryRecord;
import zaltetec.cknb.com.zaltetec.util.CameraUtils;

/**
 * Fills each recycler_history row with the record's image, type, contents and formatted save time.
 */
public class HistoryAdapter  extends BaseQuickAdapter<HistoryRecord, BaseViewHolder> {

    private ArrayList<HistoryRecord> items;
    HistoryActivity activity;



    /**
     * The raw ArrayList parameter is expected to hold HistoryRecord items, because convert treats
     * every bound item as one.
     */
    public HistoryAdapter(ArrayList _items, HistoryActivity activity) {
        super(R.layout.recycler_history, _items);
        items = _items;
        this.activity = activity;
    }


    @Override
    protected void convert(BaseViewHolder _helper, HistoryRecord _item) {
        // The image is the bitmap that HistoryActivity decoded from the stored blob.
        _helper.setImageBitmap(R.id.img, _item.image);
        _helper.setText(R.id.txt1, _item.contentsType);
        _helper.setText(R.id.txt2, _item.saveContents);
        // saveTime is stored as a string, and CameraUtils turns it into the text shown in the row.
        _helper.setText(R.id.txt3, CameraUtils.getInstance().formatTimestamp(_item.saveTime));

    }


}
