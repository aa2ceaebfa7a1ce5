/*
 * A WebChromeClient that overrides no callbacks, so all chrome events get default handling. It
 * stores the context and WebView, and a ResultActivity reference only when the context is one.
 */
package zaltetec.cknb.com.zaltetec.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import zaltetec.cknb.com.zaltetec.ResultActivity;

public class WebChromeHandler extends WebChromeClient {
    private Context context;
    private WebView webView;
    private ResultActivity resultActivity;

    public WebChromeHandler(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

        if (context instanceof ResultActivity) {
            resultActivity = (ResultActivity) context;
        }
    }
}
