package com.lorsalin.component.webview.webbridge;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lorsalin.component.webview.view.BridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebViewClient of a {@link BridgeWebView}: takes the bridge's own URLs, which carry the page's
 * messages, injects the bridge script (assets/WebViewJavascriptBridge.js) when a page has finished
 * loading, and leaves every other URL to the WebView. Subclasses call super in each override.
 *
 * Page to app: the page queues its messages and loads {@link #NOTIFY_URL} in a hidden iframe; the
 * app then runs {@code WebViewJavascriptBridge._takeMessages()}, and the page answers with
 * {@link #QUEUE_URL} followed by the encodeURIComponent'ed JSON array of its queued messages.
 */
public class BridgeWebViewClient extends WebViewClient {

    public static final String SCHEME = "lsbridge://";
    /** The page has queued messages. */
    public static final String NOTIFY_URL = SCHEME + "notify";
    /** The page's queued messages, as a URI-encoded JSON array, follow this prefix. */
    public static final String QUEUE_URL = SCHEME + "queue/";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(QUEUE_URL)) {
            webView.handleMessages(Uri.decode(url.substring(QUEUE_URL.length())));
            return true;
        }
        if (url.startsWith(SCHEME)) {
            webView.fetchMessages();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // 新页面还没有桥脚本：发往页面的消息先排队
        webView.onPageLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridgeScript();
    }
}
