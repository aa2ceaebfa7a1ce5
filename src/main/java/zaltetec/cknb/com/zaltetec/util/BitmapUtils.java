/*
 * Converts between Drawables, Bitmaps and encoded bytes; toPngBytes writes lossless PNG, for which
 * the quality value of 100 is ignored.
 */
package zaltetec.cknb.com.zaltetec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Works only for a BitmapDrawable; any other Drawable subclass throws ClassCastException.
     */
    public static Bitmap fromDrawable(Drawable drawable) {
        return ((BitmapDrawable)drawable).getBitmap();
    }

    /**
     * Decodes the whole array from offset 0 and returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBitmap(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inDither = true;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }
}
