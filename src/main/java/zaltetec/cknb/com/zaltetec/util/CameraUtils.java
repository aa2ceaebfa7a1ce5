/*
 * Image and device helpers reached through one lazily created instance. cropBitmap cuts a region
 * out and then rotates it by the first back camera's sensor orientation through
 * correctOrientation, scaleBitmap bounds the longer side and toJpegBytes encodes at quality 80.
 * Failures while rotating or cropping give null instead of throwing, so callers must check the
 * result. The other methods format millisecond timestamps as dates and report whether a mobile or
 * Wi-Fi connection is active.
 */
package zaltetec.cknb.com.zaltetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUtils {
    private static volatile CameraUtils instance = null;

    /**
     * Double-checked locking; the volatile field lets a thread that sees a non-null reference also
     * see the fully built object.
     */
    public static CameraUtils getInstance() {
        if(instance == null) {
            synchronized (CameraUtils.class) {
                if(instance == null) {
                    instance = new CameraUtils();
                }
            }
        }

        return instance;
    }

    /**
     * Reads the mounting orientation (0, 90, 180 or 270) of the first back-facing camera found;
     * with no back camera degree stays 0. Returns null when the rotated copy hits
     * OutOfMemoryError.
     */
    public Bitmap correctOrientation(Bitmap bitmap) {
        int degree = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        int camIdx = -1;

        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                camIdx = i;
                break;
            }
        }

        if(camIdx >= 0) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(camIdx, cameraInfo);
            degree = cameraInfo.orientation;
        }

        Bitmap newBmp = null;

        try {
            Matrix mat = new Matrix();
            mat.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());
            newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }

        return newBmp;
    }

    /**
     * Shrinks so the longer side equals newSize, keeping the aspect ratio, and never enlarges.
     * Example: 4000x3000 with newSize 1000 gives ratio 0.25, so 1000x750. A square image takes the
     * else branch and scales by height.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newSize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if(w > h) {
            if(newSize < w) {
                float ratio = newSize / (float)w;
                h = (int)(h * ratio);
                w = newSize;
            }
        } else {
            if(newSize < h) {
                float ratio = newSize / (float)h;
                w = (int)(w * ratio);
                h = newSize;
            }
        }

        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Any exception, such as a region reaching outside src, returns null; if rotation runs out of
     * memory, correctOrientation also yields null.
     */
    public Bitmap cropBitmap(Bitmap src, int x, int y, int w, int h) {
        Bitmap result = null;

        try {
            result = Bitmap.createBitmap(src, x, y, w, h);
            result = correctOrientation(result);
        } catch(Exception e) {
            Logger.log("cropBitmap Exception");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * timestamp must be decimal milliseconds since the epoch, otherwise Long.parseLong throws
     * NumberFormatException; the date uses the default time zone, so "0" gives 1970-01-01 only
     * where that zone is UTC or east of it.
     */
    public String formatTimestamp(String timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and the catches turn the
     * resulting NullPointerException into false; other connection types such as Ethernet also give
     * false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isMobile = false, isWifi = false;

        try {
            isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch(Exception e) {

        }

        try {
            isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        } catch(Exception e) {

        }

        return isMobile || isWifi;
    }

    /**
     * JPEG is lossy and has no alpha channel, so transparent pixels are not kept.
     */
    public byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }
}
