/*
 * Builds QR content text by passing url and a fixed key string to Encryptor.encrypt and putting
 * gen= before the result; any exception yields an empty string.
 */
package zaltetec.cknb.com.zaltetec.util;

import android.content.Context;

public class QrCodeHelper {

    public static String encodeQrContent(Context context, String url) {
        String qrUrl = "";
        try {
            String encriptionKeyString = "ENCRYPTION_KEY_PLACEHOLDER";
            qrUrl = "gen=" + Encryptor.encrypt(url, encriptionKeyString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return qrUrl;
    }
}
