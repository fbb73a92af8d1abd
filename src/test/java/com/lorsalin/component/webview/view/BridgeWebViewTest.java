/*
 * Exercises the JavaScript bridge with no real page. The test acts as the page by passing the
 * NOTIFY and QUEUE URLs to the client's shouldOverrideUrlLoading. It reads what the app sent back
 * from the shadow WebView's last loaded URL. Messages are JSON objects with handlerName, data,
 * callbackId, responseId and responseData. The first test covers page-to-app calls and their
 * replies; the second covers app-to-page calls made before and after onPageFinished injects the
 * bridge script.
 */
package com.lorsalin.component.webview.view;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.lorsalin.component.webview.webbridge.BridgeHandler;
import com.lorsalin.component.webview.webbridge.BridgeWebViewClient;
import com.lorsalin.component.webview.webbridge.CallBackFunction;
import com.lorsalin.component.webview.webbridge.DefaultHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the test plays the page with the URLs its bridge script loads (see BridgeWebViewClient). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeWebViewTest {

    /**
     * Holds double and single quotes, a backslash, a newline, non-ASCII text and the URL-special %
     * + & ?, so a round trip checks both the JavaScript string escaping and the URL encoding.
     */
    private static final String TRICKY = "say \"hi\" 'x' \\ back\nslash 中文 100% + & ?";

    private BridgeWebView view;
    private BridgeWebViewClient client;
    /**
     * Collects, in order, the data each test handler receives and each reply a recorder callback
     * gets.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        view = new BridgeWebView(Robolectric.buildActivity(Activity.class).setup().get());
        client = new BridgeWebViewClient(view);
        view.setWebViewClient(client);
    }

    private String lastLoaded() {
        // The shadow keeps only the latest loadUrl argument, and gives null before anything is
        // loaded.
        return shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl();
    }

    /** The page queues messages, signals, and hands over its queue when the app asks for it. */
    private void pageSends(Object... messages) {
        // The signal must be consumed, and the app must answer by loading the script that asks the
        // page for its queue. The second URL then carries that queue as a URI-encoded JSON array.
        assertTrue(client.shouldOverrideUrlLoading(view, BridgeWebViewClient.NOTIFY_URL));
        assertEquals(BridgeWebView.JS_TAKE_MESSAGES, lastLoaded());
        assertTrue(client.shouldOverrideUrlLoading(view, BridgeWebViewClient.QUEUE_URL
                + Uri.encode(new JSONArray(Arrays.asList(messages)).toString())));
    }

    /** The message the app last loaded into the page. */
    private JSONObject lastMessage() throws Exception {
        String url = lastLoaded();
        assertTrue(url, url.startsWith(BridgeWebView.JS_RECEIVE) && url.endsWith("\");"));
        // Skips JS_RECEIVE and the one character after it, and drops the closing three characters
        // of the load.
        String literal = url.substring(BridgeWebView.JS_RECEIVE.length() + 1, url.length() - 3);
        assertTrue(literal.matches("([A-Za-z0-9]|\\\\u[0-9a-f]{4})*"));
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(literal);
        StringBuffer json = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(json, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return new JSONObject(m.appendTail(json).toString());
    }

    private static JSONObject message(String... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        // Reads the arguments as key, value pairs; an odd count makes keysAndValues[i + 1] throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private CallBackFunction recorder() {
        return new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                got.add(data);
            }
        };
    }

    @Test
    public void pageCallsAppHandlersAndGetsReplies() throws Exception {
        // Messages with no handler name go to this handler; the ping case below expects its reply
        // text.
        view.setDefaultHandler(new DefaultHandler());
        view.registerHandler("jsAction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                got.add(data);
                function.onCallBack(data + " 回复");
            }
        });
        // Finishing the page injects the bridge script through a javascript: URL.
        client.onPageFinished(view, "http://site.example/");
        assertTrue(lastLoaded().startsWith("javascript:") && lastLoaded().contains("WebViewJavascriptBridge"));

        pageSends(message("handlerName", "jsAction", "data", TRICKY, "callbackId", "page_1"));
        assertEquals(TRICKY, got.get(0));
        // The reply reaches the page under the page's own callbackId, page_1, with the handler's
        // answer as responseData.
        JSONObject reply = lastMessage();
        assertEquals("page_1", reply.getString("responseId"));
        assertEquals(TRICKY + " 回复", reply.getString("responseData"));

        // send(): no handler name goes to the default handler
        pageSends(message("data", "ping", "callbackId", "page_2"));
        assertEquals("page_2", lastMessage().getString("responseId"));
        assertEquals("received: ping", lastMessage().getString("responseData"));

        // unknown names, unknown response ids and malformed messages are dropped; the rest still runs
        pageSends(message("handlerName", "nope", "data", "x", "callbackId", "page_3"),
                message("responseId", "app_99", "responseData", "x"));
        // Neither dropped message caused a load, so the last load is still the take-messages
        // script from pageSends.
        assertEquals(BridgeWebView.JS_TAKE_MESSAGES, lastLoaded());
        // A queue that is not JSON is still consumed, and nothing is thrown.
        assertTrue(client.shouldOverrideUrlLoading(view, BridgeWebViewClient.QUEUE_URL + "%7Bnot%20json"));
        // The entries 7 and "text" are not message objects and are skipped, while the object after
        // them still runs.
        pageSends(7, "text", message("handlerName", "jsAction", "data", "ok"));
        assertEquals("ok", got.get(got.size() - 1));
        // got holds TRICKY and "ok" only, because ping went to DefaultHandler and "nope" matched
        // no handler.
        assertEquals(2, got.size());
        // Other URLs are not intercepted, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://site.example/next"));
    }

    @Test
    public void appCallsPageQueuedUntilScriptIsInjected() throws Exception {
        // Until onPageFinished, calls are only queued: both calls below load nothing, and
        // lastLoaded stays null.
        client.onPageStarted(view, "http://site.example/", null);
        view.callHandler("appGetToken", TRICKY, recorder());
        view.send("hello");
        assertNull(lastLoaded());

        // Injection flushes the queue in order, so the send made last is the last one loaded.
        // Having no callback, it carries neither a handler name nor a callbackId.
        client.onPageFinished(view, "http://site.example/");
        assertEquals("hello", lastMessage().getString("data"));
        assertFalse(lastMessage().has("handlerName") || lastMessage().has("callbackId"));
        // Once the script is injected, a call is loaded at once, under a callbackId the app
        // generates.
        view.callHandler("appGetToken", TRICKY, recorder());
        JSONObject call = lastMessage();
        assertEquals("appGetToken", call.getString("handlerName"));
        assertEquals(TRICKY, call.getString("data"));

        pageSends(message("responseId", call.getString("callbackId"), "responseData", TRICKY));
        pageSends(message("responseId", call.getString("callbackId"), "responseData", "again"));
        // The first reply reaches the recorder and the repeat under the same id is ignored. The
        // call queued before injection never gets a reply, so got holds exactly one entry.
        assertEquals(1, got.size());
        assertEquals(TRICKY, got.get(0));
    }
}
