package zaltetec.cknb.com.zaltetec;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Shared by the tests: QR images and camera frames made with ZXing, a local HTTP server, looper idling. */
public class TestSupport {

    public static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    public static Bitmap qrBitmap(String text, int size) throws Exception {
        BitMatrix m = qr(text, size);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % size, i / size) ? 0xff000000 : 0xffffffff;
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** An NV21 frame, gray but for a QR code of the given text in its middle (blank when text is null). */
    public static byte[] qrFrame(String text, int width, int height) throws Exception {
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 200);
        if (text != null) {
            int size = height / 2, left = (width - size) / 2, top = (height - size) / 2;
            BitMatrix m = qr(text, size);
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    frame[(top + y) * width + left + x] = (byte) (m.get(x, y) ? 16 : 235);
        }
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    /** Serves body at every path on a free port of 127.0.0.1; stop it when done. */
    public static HttpServer serve(byte[] body, String contentType) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
