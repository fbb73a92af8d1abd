/*
 * Follows a launch with a stored login. SplashActivity goes to the web view, to the login with a
 * toast when the backend refuses the token, or to AdActivity when stored ads include a splash ad.
 * AdActivity's image ad, video ad, skip button and countdown are checked too. Helpers call the
 * backend directly with the app's base URL, so a test can seed the "LOOK" preferences the way
 * login and WebViewActivity fill them, and can read an ad's counters before and after.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.cydavio.park.app.App;
import com.cydavio.park.biz.HttpConstants;
import com.cydavio.park.db.DaoSharedPreferences;
import com.cydavio.park.utils.AESCipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

/** J1 with a stored token (Splash -> token login -> WebView or Ad screen) and J3 (the ad screen). */
public class AdLaunchTest extends ParkTestBase {

    /**
     * Each launch is a fresh process: the first run is over, SplashActivity's static delay is back to its start value.
     * Frames come only as time is run: the loading spinner must not run the clock past the countdown.
     */
    @Before
    public void launchedBefore() throws Exception {
        ShadowChoreographer.setPaused(true);
        DaoSharedPreferences.getInstance().setIsFirstLogin(false);
        Field delay = SplashActivity.class.getDeclaredField("DELAY_MILLIS");
        delay.setAccessible(true);
        delay.set(null, 1600);
    }

    /** The backend's info for a form request, as the biz classes send it. */
    private static String api(String path, String form) throws Exception {
        // ParkTestBase points the JVM's HTTP proxy at the local ParkServer, so this request
        // reaches it whatever host BASE_URL names.
        HttpURLConnection c = (HttpURLConnection) new URL(HttpConstants.BASE_URL + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST with the form as its
        // body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        // Copies the body one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0; ) {
            body.write(b);
        }
        // Only the response's "info" field is returned, as a string that callers parse again as a
        // JSON array or object.
        return new JSONObject(body.toString("UTF-8")).getString("info");
    }

    /** Site 1001 and the token as login stores them, and the ads of the given ids as WebViewActivity stores them. */
    private static void store(String token, String... pushIds) throws Exception {
        // Keeps each ad, in the backend's order, whose pushId is among the given ids. Unknown ids
        // add nothing, and with no ids "content" is stored as "[]". For example, ids P01 and P03
        // keep just those two ads.
        JSONArray ads = new JSONArray(api("app/appAd/getAppAdInfo.json", "siteId=1001"));
        JSONArray content = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            for (String id : pushIds) {
                if (id.equals(ads.getJSONObject(i).getString("pushId"))) content.put(ads.getJSONObject(i));
            }
        }
        // commit writes synchronously, so the values are stored before the activity under test
        // reads them.
        app().getSharedPreferences("LOOK", 0).edit().putString("appToken", token).putString("siteID", "1001")
                .putString("domainName", "east.park.example").putString("content", content.toString()).commit();
    }

    private static String token() throws Exception {
        // The encrypted password is URL-encoded before it goes into the form body, since it may
        // hold characters that have a meaning there.
        String password = AESCipher.encryptAES("abc123", "YOUR_AES_KEY_16B");
        return new JSONObject(api("appRh/user/login/login.json", "account=zhangsan&password=" + URLEncoder.encode(password, "UTF-8") + "&unionId=U1001")).getString("appToken");
    }

    /** The backend's counter (showNum, clickNum) of an ad of site 1001. */
    private static long counter(String pushId, String name) throws Exception {
        // The ad list is fetched afresh on each call, so a waitFor around it sees the counter
        // change on the backend. An unknown pushId ends in an AssertionError naming it.
        JSONArray ads = new JSONArray(api("app/appAd/getAppAdInfo.json", "siteId=1001"));
        for (int i = 0; i < ads.length(); i++) {
            if (pushId.equals(ads.getJSONObject(i).getString("pushId"))) return ads.getJSONObject(i).getLong(name);
        }
        throw new AssertionError(pushId);
    }

    private static String started(android.app.Activity activity) throws Exception {
        // Allows 15 seconds rather than the default 10, since the splash delay and the token check
        // both come before the next screen.
        return nextStarted(activity, 15000).getComponent().getClassName();
    }

    @Test
    public void aStoredTokenLogsInToTheWebView() throws Exception {
        // A real token from the login endpoint and no stored ads, so the splash goes straight on
        // to the web view.
        store(token());
        assertEquals(WebViewActivity.class.getName(), started(launch(SplashActivity.class)));
    }

    @Test
    public void aRefusedTokenShowsTheMessageAndTheLogin() throws Exception {
        // The backend refuses this token. Even with ad P02 stored, the launch ends on the login
        // screen.
        store("expired", "P02");
        assertEquals(LoginActivity.class.getName(), started(launch(SplashActivity.class)));
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void theSplashAdIsRecordedAndShownThenACurrentPageAdOpensTheAdScreen() throws Exception {
        store(token(), "P01", "P02", "P03");
        // Read before the launch so the check below expects exactly one more show.
        long shown = counter("P01", "showNum");
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals(AdActivity.class.getName(), started(splash));
        // The show is recorded by a request off the main thread, so the counter is polled rather
        // than read once.
        waitFor(() -> counter("P01", "showNum") == shown + 1);
        ImageView picture = (ImageView) splash.findViewById(R.id.imgv_bg);
        // The picture is loaded asynchronously and appears only as the looper runs.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void tappingTheAdChecksItAndTheWebViewRecordsTheClickAndOpensTheAdPage() throws Exception {
        store(token(), "P02");
        long clicks = counter("P02", "clickNum");
        AdActivity ad = launch(AdActivity.class);
        ImageView picture = (ImageView) ad.findViewById(R.id.imgv_bg);
        waitFor(() -> picture.getDrawable() != null);

        picture.performClick();
        Intent web = nextStarted(ad);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The ad's URL passes from the ad screen to WebViewActivity as "adUrl", and from there to
        // UrlWebViewActivity as "extra:url" with type 3.
        assertEquals("http://news.park.example/ad/spring-fair.htm", web.getStringExtra("adUrl"));
        Intent page = nextStarted(launch(web));
        assertEquals(UrlWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.park.example/ad/spring-fair.htm", page.getStringExtra("extra:url"));
        assertEquals(3, page.getIntExtra("extra:type", 0));
        waitFor(() -> counter("P02", "clickNum") == clicks + 1);
    }

    @Test
    public void aVideoAdPlaysThroughTheCacheThenFromItSkipLogsInAndTheCountdownEndFallsBackToLogin() throws Exception {
        store(token(), "P03");
        AdActivity ad = launch(AdActivity.class);
        VideoView video = (VideoView) ad.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        String played = shadowOf(video).getVideoPath();
        assertTrue(played, played.startsWith("http://127.0.0.1:"));
        // The video plays from a local HTTP address, the cache proxy. Reading that address returns
        // the backend's placeholder body for the remote file, so the stream passes through the
        // cache.
        try (Scanner in = new Scanner(new URL(played).openStream(), "UTF-8")) {
            assertEquals("placeholder video /video/east-tour.mp4", in.nextLine());
        }
        // Once the cache holds the whole file, the proxy maps the remote address to a file: URL,
        // which the second launch plays.
        waitFor(() -> App.getProxy(app()).getProxyUrl("http://img.park.example/video/east-tour.mp4").startsWith("file:"));
        ad.findViewById(R.id.tv_skip).performClick();
        assertEquals(WebViewActivity.class.getName(), started(ad));

        // A refused token makes the countdown's end lead to LoginActivity and the expired-login
        // toast.
        store("expired", "P03");
        AdActivity again = launch(AdActivity.class);
        assertTrue(shadowOf((VideoView) again.findViewById(R.id.videoView)).getVideoPath().startsWith("file:"));
        // After 9 seconds of looper time nothing has started. One more second shows "0s" and
        // starts the login, so the countdown lasts 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(again).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0s", ((TextView) again.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(LoginActivity.class.getName(), started(again));
        assertEquals("登录已失效，请重新登录", lastToast());
    }
}
