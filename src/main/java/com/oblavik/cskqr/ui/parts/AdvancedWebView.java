/*
 * setListener must be called first. It stores the host activity and listener, then installs the
 * page client, the file-chooser client and this view as download listener. Page events pass
 * through PageClient, which uses pageFailed to drop the finish of a failed load. File chooser
 * requests start an activity for result, and the host must forward its onActivityResult here so
 * the pending callback gets the picked URIs.
 */
package com.oblavik.cskqr.ui.parts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports page start, finish and error, links it can't show and downloads to one
 * listener, and lets pages pick files through its activity.
 */
public class AdvancedWebView extends WebView implements DownloadListener {

    public interface WebViewListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onExternalPageRequest(String url);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
    }

    /**
     * Request code that marks file-picker results when the host passes them back through
     * onActivityResult.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity activity;
    private WebViewListener listener;
    /**
     * The page's pending file-chooser callback. At most one is held, and it is cleared once
     * answered.
     */
    private ValueCallback<Uri[]> fileCallback;
    /** Set when the page being loaded failed, so its finish is not reported as content. */
    private boolean pageFailed;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, WebViewListener listener) {
        this.activity = activity;
        this.listener = listener;
        setWebViewClient(new PageClient());
        setWebChromeClient(new FileChooserClient());
        setDownloadListener(this);
    }

    public void onDestroy() {
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileCallback != null) {
            // parseResult gives the picked URIs, or null on cancel. The callback is answered in
            // both cases, because WebView expects every chooser callback to receive a value.
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            fileCallback = null;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        listener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared at each start so that an error from the previous load cannot hide this
            // load's finish.
            pageFailed = false;
            listener.onPageStarted(url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!pageFailed) {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageFailed = true;
            listener.onPageError(errorCode, description, failingUrl);
        }

        /** Web pages load here; other schemes (tel:, market:, ...) go to the listener. */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The check is case-sensitive, so "HTTP:" goes to the listener. Returning false lets
            // the WebView load the URL itself, while true marks it as handled.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            listener.onExternalPageRequest(url);
            return true;
        }
    }

    private class FileChooserClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // A newer request replaces an unanswered older one, which is first answered with null
            // as canceled.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = callback;
            activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
            // Returning true tells the WebView the chooser is handled and the callback will be
            // called.
            return true;
        }
    }
}
