package com.cydavio.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.park.activity.WebViewActivity;
import com.cydavio.park.backend.ParkServer;
import com.cydavio.park.db.DaoSharedPreferences;
import com.lorsalin.component.webview.view.BridgeWebView;
import com.lorsalin.component.webview.webbridge.BridgeWebViewClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The app as Android starts it (App from the manifest), against the park backend from stubs/:
 * the JVM's HTTP proxy points every host name of the code at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ParkTestBase {

    protected static ParkServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = ParkServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Singletons of the app that outlive one application instance are started afresh. */
    @Before
    public void freshSingletons() throws Exception {
        Field instance = DaoSharedPreferences.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps its roots by authority; each test has a new data dir
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (virtual time included) until the condition holds; backend calls run on threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        return nextStarted(activity, 10000);
    }

    protected static Intent nextStarted(final Activity activity, long millis) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }, millis);
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Visible texts of a screen, as a person reads them. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value.length() == 0) {
                value = ((TextView) view).getHint();
            }
            if (value != null && value.length() > 0) {
                text.append(value).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    // ---- the page's side of a BridgeWebView: Robolectric renders no page and runs no script ----

    /** The system WebView inside X5's; its shadow records the last URL loaded (javascript: included). */
    protected static android.webkit.WebView systemView(WebView view) {
        return (android.webkit.WebView) view.getView();
    }

    /** X5's system-side client, which forwards to the activity's own WebViewClient. */
    protected static android.webkit.WebViewClient pageClient(WebView view) {
        return shadowOf(systemView(view)).getWebViewClient();
    }

    protected static String lastLoaded(WebView view) {
        return shadowOf(systemView(view)).getLastLoadedUrl();
    }

    /** The page at url starts and finishes loading (the bridge script is injected then). */
    protected static void pageLoads(WebView view, String url) {
        pageClient(view).onPageStarted(systemView(view), url, null);
        pageClient(view).onPageFinished(systemView(view), url);
    }

    /** The page's script sends a message: it signals, the app asks for its queue, the queue comes back. */
    protected static void pageSends(WebView view, JSONObject message) {
        pageClient(view).shouldOverrideUrlLoading(systemView(view), BridgeWebViewClient.NOTIFY_URL);
        pageClient(view).shouldOverrideUrlLoading(systemView(view),
                BridgeWebViewClient.QUEUE_URL + Uri.encode("[" + message + "]"));
    }

    /** The page calls an app handler, wanting a reply (callbackId "page_1"). */
    protected static void pageCalls(WebView view, String handlerName, String data) {
        Map<String, String> message = new HashMap<>();
        message.put("handlerName", handlerName);
        message.put("data", data);
        message.put("callbackId", "page_1");
        pageSends(view, new JSONObject(message));
    }

    /** The page answers the app's call. */
    protected static void pageAnswers(WebView view, JSONObject call, String data) throws Exception {
        pageSends(view, new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", data));
    }

    /** The last message the app loaded into the page (javascript:WebViewJavascriptBridge._receive("…");), or null. */
    protected static JSONObject lastMessage(WebView view) throws Exception {
        String url = lastLoaded(view);
        if (url == null || !url.startsWith(BridgeWebView.JS_RECEIVE)) {
            return null;
        }
        String literal = url.substring(BridgeWebView.JS_RECEIVE.length(), url.length() - 2);
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    /** Waits for the app's reply to the page's call and returns its data. */
    protected static String replyTo(final WebView view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return lastMessage(view) != null && lastMessage(view).has("responseId");
            }
        });
        return lastMessage(view).getString("responseData");
    }

    /** The action ends the process (System.exit): the test keeps the JVM and sees the exit asked for. */
    protected static void expectExit(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            fail("the application did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The portal of seed site 1001 (east.park.example, not logged in, privacy notice seen), its page loaded. */
    protected static WebViewActivity openPortal() {
        app().getSharedPreferences("permission", 0).edit().putBoolean("FIRST_INIT_HABIT", false).commit();
        app().getSharedPreferences("LOOK", 0).edit().putString("domainName", "east.park.example")
                .putString("siteID", "1001").commit();
        WebViewActivity web = launch(WebViewActivity.class);
        ((BridgeWebView) web.findViewById(R.id.event_wv)).injectBridgeScript();
        return web;
    }

    /** The page calls an app handler: its bridge hands the message over in its queue. */
    protected static void pageCalls(BridgeWebView view, String handler, String data, String callbackId)
            throws JSONException {
        view.handleMessages(new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", callbackId)).toString());
    }
}
