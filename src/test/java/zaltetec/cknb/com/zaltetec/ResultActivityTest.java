/*
 * Robolectric tests of the result page. PostShadow records the posted form, so a fresh scan's body
 * can be parsed. The tests check that the encrypted text decrypts back, that the coordinates
 * arrive and that the image is sent from the intent or from ByteHolder.buffer. Notice and history
 * URLs load unchanged and post nothing. A load error with no network ends in MainActivity. The
 * Android bridge stores a history row with a downloaded image, dials, offers SMS texts, and closes
 * the page when given no image URL.
 */
package zaltetec.cknb.com.zaltetec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Cknb.HiddenTag.R;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import zaltetec.cknb.com.zaltetec.data.HistoryDbHelper;
import zaltetec.cknb.com.zaltetec.util.ByteHolder;
import zaltetec.cknb.com.zaltetec.web.JsBridge;

/**
 * Installs PostShadow in place of the default WebView shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResultActivityTest.PostShadow.class)
public class ResultActivityTest {

    // ShadowWebView does not record postUrl.
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Stays null unless postUrl was called.
         */
        byte[] posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = data;
        }
    }

    /**
     * Only the first two bytes match JPEG; the activity just Base64-encodes whatever it gets.
     */
    private static final byte[] JPEG = {-1, -40, 1};

    private static Intent scan(String text) {
        return new Intent().putExtra("RESULT", text).putExtra("LAT", 37.5)
                .putExtra("LON", 127.25).putExtra("SCANIMAGE", JPEG);
    }

    private static ResultActivity open(Intent intent) {
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static WebView web(ResultActivity a) {
        return a.findViewById(R.id.result_webview);
    }

    /**
     * The leading "?" makes Uri parse the body as a query, and getQueryParameter undoes the
     * percent escapes.
     */
    private static Uri form(ResultActivity a) {
        return Uri.parse("?" + new String(((PostShadow) Shadow.extract(web(a))).posted, UTF_8));
    }

    /**
     * Gives the class name for an explicit intent. Otherwise it returns "action data sms_body".
     * Null means nothing was started.
     */
    private static String next(ResultActivity a) {
        var i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName()
                : i.getAction() + " " + i.getDataString() + " " + i.getStringExtra("sms_body");
    }

    @Test
    public void freshScanPostsEncryptedTextAndPlace() throws Exception {
        // Non-ASCII text, a space, '?', '&' and '=' prove the content survives the form encoding.
        String text = "태그 HT-1?a=1&b=2";
        // Differs from JPEG in its last byte, so the fallback check below can tell the two apart.
        ByteHolder.buffer = new byte[] {-1, -40, 2};
        Uri f = form(open(scan(text)));
        // Mirrors Encryptor.encrypt in reverse: URL-safe Base64 decoding, then
        // AES/ECB/PKCS5Padding decryption.
        var c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ENCRYPTION_KEY_P".getBytes(UTF_8), "AES"));
        assertEquals(text, new String(c.doFinal(Base64.getUrlDecoder().decode(f.getQueryParameter("gen"))), UTF_8));
        assertEquals("37.5 127.25", f.getQueryParameter("lat") + " " + f.getQueryParameter("lon"));
        assertArrayEquals(JPEG, Base64.getDecoder().decode(f.getQueryParameter("image")));
        // A null SCANIMAGE extra makes the activity fall back to ByteHolder.buffer.
        f = form(open(scan(text).putExtra("SCANIMAGE", (byte[]) null)));
        assertArrayEquals(ByteHolder.buffer, Base64.getDecoder().decode(f.getQueryParameter("image")));
        // The static is cleared so later tests start without a buffer.
        ByteHolder.buffer = null;
    }

    @Test
    public void noticeAndHistoryLoadAsGiven() {
        String url = "http://b.example/n?p=1";
        var a = open(new Intent().putExtra("RESULT", url).putExtra("GESIPAN", "true"));
        assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());

        // Keeping the %41 escape proves the URL is neither decoded nor re-encoded.
        url = "http://t.example/h?x=%41";
        a = open(new Intent().putExtra("RESULT", url).putExtra("GUBUN", "HISTORY"));
        assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
        // The history load posts nothing.
        assertNull(((PostShadow) Shadow.extract(web(a))).posted);
        // Back from a history record finishes the page and starts nothing.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }

    @Test
    public void loadErrorShowsNetworkDialog() {
        var a = open(scan("HT-1"));
        // With no active network, the branch expected below is please_chek_network.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        var w = web(a);
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "x", "x");
        var d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.please_chek_network),
                ((TextView) d.findViewById(R.id.text_body)).getText().toString());
        // OK closes a fresh scan's page and reopens MainActivity.
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void bridgeSavesDialsAndTexts() throws Exception {
        // Clears the helper's static instance, so getInstance builds a fresh helper on this test's
        // context.
        ReflectionHelpers.setStaticField(HistoryDbHelper.class, "instance", null);
        var png = new ByteArrayOutputStream();
        // A 37x23 PNG is served locally so the stored image's size can be checked.
        ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", png);
        var server = TestSupport.serve(png.toByteArray(), "image/png");
        var a = open(scan("http://t.example/7"));
        var bridge = (JsBridge) shadowOf(web(a)).getJavascriptInterface("Android");
        try {
            bridge.saveMobileDB("x", TestSupport.url(server, "/i"));
            // The save finishes asynchronously, so the looper is idled until saved turns true, for
            // at most ten seconds.
            assertTrue(TestSupport.idleUntil(() -> a.saved));
        } finally {
            server.stop(0);
        }
        try (Cursor c = HistoryDbHelper.getInstance(a).getReadableDatabase().rawQuery(
                "SELECT * FROM history_table", null)) {
            // Exactly one row. Column 1 holds the image, and columns 3 to 5 hold gps, kind and
            // contents: "37.5,127.25", URL, and the scanned address.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            var image = BitmapFactory.decodeByteArray(c.getBlob(1), 0, c.getBlob(1).length);
            assertEquals("37x23 37.5,127.25 URL http://t.example/7", image.getWidth() + "x"
                    + image.getHeight() + " " + c.getString(3) + " " + c.getString(4) + " " + c.getString(5));
        }

        bridge.callPhone("0212345678");
        // Dialing carries no sms_body, hence the trailing null.
        assertEquals("android.intent.action.DIAL tel:0212345678 null", next(a));
        // The page calls the bridge on a thread of its own.
        Thread page = new Thread(() -> bridge.sendSms("0101234"));
        page.start();
        page.join();
        // Runs the work the bridge posted to the main looper, so the choice dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The sms_body is the text of list item 1.
        assertEquals("android.intent.action.SENDTO smsto:0101234 경비실에 맡겼습니다.", next(a));

        // A null image URL leaves without saving, back to MainActivity.
        bridge.saveMobileDB("x", null);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), next(a));
    }
}
