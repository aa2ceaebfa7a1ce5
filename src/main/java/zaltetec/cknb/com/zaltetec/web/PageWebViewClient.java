/*
 * Links WebView load events to the hosting screen: page start shows and page finish hides the
 * progress view of a ResultActivity or an AgreeActivity. A load error notifies that activity,
 * hides its progress view and replaces the page with about:blank. For any other context the
 * callbacks only log and, on error, blank the page.
 */
package zaltetec.cknb.com.zaltetec.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zaltetec.cknb.com.zaltetec.AgreeActivity;
import zaltetec.cknb.com.zaltetec.ResultActivity;

public class PageWebViewClient extends WebViewClient {
    private Context context;

    public PageWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (context instanceof ResultActivity) {
            ((ResultActivity) context).progressBar.setVisibility(View.GONE);
        }else if (context instanceof AgreeActivity){
            // Failures touching AgreeActivity's progress view are printed and ignored so the page
            // load continues.
            try {
                ((AgreeActivity)context).loadingProgress.setVisibility(View.GONE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Resets the initial zoom to the smallest scale at the start of every page load.
        view.setInitialScale(1);
        Log.d("onPageStarted", "onPageStarted");
        Log.d("view", String.valueOf(view));
        Log.d("url", url);
        Log.d("favicon", String.valueOf(favicon));

        if (context instanceof ResultActivity) {
            ((ResultActivity) context).progressBar.setVisibility(View.VISIBLE);
        } else if (context instanceof AgreeActivity) {
            try {
                ((AgreeActivity)context).loadingProgress.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("onReceivedError", "onReceivedError");
        Log.d("view", String.valueOf(view));
        Log.d("errorCode", String.valueOf(errorCode));
        Log.d("description", description);
        Log.d("failingUrl", failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // For ResultActivity, loadFailed is set before onLoadFailed is called, then the progress
        // view is hidden.
        if (context instanceof ResultActivity) {
            ((ResultActivity) context).loadFailed = true;
            ((ResultActivity) context).onLoadFailed();
            ((ResultActivity) context).progressBar.setVisibility(View.GONE);
        }else if (context instanceof AgreeActivity){
            ((AgreeActivity) context).showNetworkError();
            ((AgreeActivity) context).loadingProgress.setVisibility(View.GONE);
        }
        // Runs for every context, replacing the failed page with a blank one.
        view.loadUrl("about:blank");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Keeps the default result, so the WebView itself loads every URL.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
