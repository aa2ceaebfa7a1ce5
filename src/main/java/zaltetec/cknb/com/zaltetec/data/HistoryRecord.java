/*
 * Serializable holder for one history entry; id starts at -1 and the text fields start as empty
 * strings rather than null.
 */
package zaltetec.cknb.com.zaltetec.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class HistoryRecord implements Serializable {

    public int id = -1;
    public Bitmap image = null;
    public String saveTime = "";
    public String saveContents = "";
    public String saveGps = "";
    public String contentsType = "";
}
