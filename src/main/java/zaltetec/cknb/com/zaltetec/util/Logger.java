/*
 * Debug logging wrapper: the one- and two-argument forms pass isShow false and print nothing; only
 * an explicit true writes to Log.e under a CKNB_DBG_ tag.
 */
package zaltetec.cknb.com.zaltetec.util;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        log("", message);
    }

    public static void log(String tag, String message) {
        log(false, tag, message);
    }

    public static void log(boolean isShow, String tag, String message) {
        if (isShow) {
            Log.e("CKNB_DBG_" + tag, message);
        }
    }
}
