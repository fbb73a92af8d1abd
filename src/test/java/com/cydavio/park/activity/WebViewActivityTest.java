/*
 * Runs WebViewActivity under Robolectric with a user already logged in to site 1001, then acts as
 * the page: it reports loads, errors and link clicks to the web view client and calls the app's
 * handlers by name. Each test reads back what the app did through the loaded URL, the messages
 * pushed to the page, the "LOOK" and "LASTLOOK" preferences, started intents, dialogs and toasts.
 * The @Before method seeds the preferences the launched activity reads for its domain, token and
 * site, so it must run before each launch; tests that log out call it again by hand.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.cydavio.park.db.DaoSharedPreferences;
import com.lorsalin.component.webview.view.BridgeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** J8 and J10: the site's portal in WebViewActivity; the test plays the page through the bridge. */
public class WebViewActivityTest extends ParkTestBase {

    /**
     * One site record as JSON; its fields fill the single-value preferences, and wrapped in
     * brackets it becomes the one-element userAllSite list that appGetUserSite later returns as
     * userSites.
     */
    private static final String SITE = "{\"id\":\"1001\",\"name\":\"东湖科技园\",\"domainName\":\"east.park.example\","
            + "\"unionId\":\"U1001\",\"appType\":\"2\",\"loginBgFileId\":\"F1001\",\"cityCode\":\"330100\","
            + "\"loginBgFileUrl\":\"http://img.park.example/pic/east-login-bg.png\","
            + "\"loginLogoFileUrl\":\"http://img.park.example/pic/east-logo.png\","
            + "\"appLoginImgUrl\":\"http://img.park.example/pic/east-start.png\"}";

    /** The "LOOK" preferences as LoginActivity leaves them for zhangsan at site 1001. */
    @Before
    public void loggedIn() throws Exception {
        JSONObject site = new JSONObject(SITE);
        // Preferences are written with commit, which writes synchronously, so they are in place
        // before the test launches the activity.
        app().getSharedPreferences("permission", 0).edit().putBoolean("FIRST_INIT_HABIT", false).commit();
        // The account 13800000001 is the one the logout call accepts; the logout test swaps it for
        // an unknown number to get the error reply.
        look().edit().putString("siteID", "1001").putString("siteName", site.getString("name"))
                .putString("unionId", "U1001").putString("domainName", site.getString("domainName"))
                .putString("loginBgFileId", "F1001").putString("appType", "2").putString("account", "13800000001")
                .putString("userAllSite", "[" + SITE + "]").putString("appToken", "token-1")
                .putString("loginBgFileUrl", site.getString("loginBgFileUrl"))
                .putString("loginLogoFileUrl", site.getString("loginLogoFileUrl"))
                .putString("appLoginImgUrl", site.getString("appLoginImgUrl")).commit();
    }

    /**
     * The activity and the tests share this file: the tests seed it and later assert on what the
     * activity wrote back into it.
     */
    private static SharedPreferences look() {
        return app().getSharedPreferences("LOOK", Context.MODE_PRIVATE);
    }

    private static BridgeWebView webView(WebViewActivity activity) {
        return (BridgeWebView) activity.findViewById(R.id.event_wv);
    }

    /** The portal page has loaded: the bridge script is in, the page can call the app. */
    private static BridgeWebView portalLoaded(WebViewActivity activity) {
        // The view is looked up again after the load so callers can chain pageCalls on the return
        // value.
        pageLoads(webView(activity), "http://east.park.example/app/index/index.htm");
        return webView(activity);
    }

    @Test
    public void portalLoadsWithTokenErrorsLinksDownloadsAdsImagesAndBack() throws Exception {
        String[][] mapped = {{"m.portal.example", "http://www.portal.example/portal-web/app/index/index.htm"},
                {"m.gateway.example", "http://m.gateway.example:13414/"}};
        // Each pass rewrites domainName and launches a fresh activity, because the URL follows the
        // preference at launch.
        for (String[] domain : mapped) {
            look().edit().putString("domainName", domain[0]).commit();
            assertEquals(domain[1], lastLoaded(webView(launch(WebViewActivity.class))));
        }
        // Back to the seeded domain so the rest of the test runs against the east site.
        look().edit().putString("domainName", "east.park.example").commit();
        final WebViewActivity activity = launch(WebViewActivity.class);
        BridgeWebView view = webView(activity);
        String portal = "http://east.park.example/app/index/index.htm";
        assertEquals(portal, lastLoaded(view));
        // The app appends its own marker to the web view's default user agent.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" Onlyou-yqb/1.0.0"));
        // The token from the preferences is set as a cookie for m.park.example, a host other than
        // the portal's.
        assertEquals("appToken=token-1", CookieManager.getInstance().getCookie("http://m.park.example/"));

        pageLoads(view, portal);
        // Once the portal finishes loading, the app pushes appGetToken to the page unasked; data
        // is itself a JSON string, so it is parsed a second time to reach data.appToken.
        JSONObject push = lastMessage(view);
        assertEquals("appGetToken", push.getString("handlerName"));
        assertEquals("token-1", new JSONObject(push.getString("data")).getJSONObject("data").getString("appToken"));
        pageLoads(view, "http://news.example/a.htm"); // a link to another site: no token for it
        // No push follows the foreign page, so here the token push is tied to the portal URL.
        assertNull(lastMessage(view));

        View noNetwork = activity.findViewById(R.id.no_conect_layout);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the app answers it by hiding the web
        // view and showing the no-network layout.
        pageClient(view).onReceivedError(systemView(view), -2, "net::ERR_NAME_NOT_RESOLVED", portal);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        // Refresh loads the portal again, but the layouts swap back only when that load finishes,
        // hence the second pageLoads.
        activity.findViewById(R.id.refresh_tv).performClick();
        assertEquals(portal, lastLoaded(view));
        pageLoads(view, portal);
        assertEquals(View.GONE, noNetwork.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());

        // A tel: link is consumed (true is returned) and becomes an ACTION_DIAL intent instead of
        // a page load.
        assertTrue(pageClient(view).shouldOverrideUrlLoading(systemView(view), "tel:057188880000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880000", dial.getDataString());
        String doc = "http://east.park.example/files/rules.doc";
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("doc", "application/msword"); // as on a device
        // A .doc link is also consumed and queued with the DownloadManager, keeping the URL, the
        // MIME type found for its extension and the file name from its last path segment.
        assertTrue(pageClient(view).shouldOverrideUrlLoading(systemView(view), doc));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(doc, request.getUri().toString());
        assertEquals("application/msword", request.getMimeType());
        assertTrue(request.getDestination().getPath().endsWith("/rules.doc"));
        assertEquals("文件下载中", lastToast());

        // Work started at launch stores a "content" value holding P02 and downloads the login
        // images; neither finishes with the launch itself, so waitFor polls until both are there.
        waitFor(() -> look().getString("content", "").contains("\"P02\"") && look().contains("loginLogoFilePath"));
        // Each path preference must name a non-empty file; length() is 0 for a missing file, so an
        // absent or unwritten key fails too.
        for (String key : new String[]{"appLoginImgPath", "loginBgFilePath", "loginLogoFilePath"}) {
            assertTrue(key, new File(look().getString(key, "")).length() > 0);
        }

        // Two history entries let the web view go back, so the first back press steps back in its
        // history instead of acting on the activity.
        shadowOf(systemView(view)).pushEntryToHistory(portal);
        shadowOf(systemView(view)).pushEntryToHistory("http://east.park.example/app/news.htm");
        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(systemView(view)).getGoBackInvocations());
        // The next press only shows the press-again toast, and the third press exits the app,
        // which expectExit expects.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", lastToast());
        expectExit(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    public void pageGetsTheTokenAndTheUserSitesAndLogsOut() throws Exception {
        // replyTo holds the app's answer to the last page call, a JSON string with the payload
        // under data.
        BridgeWebView view = portalLoaded(launch(WebViewActivity.class));
        pageCalls(view, "appGetToken", "");
        assertEquals("token-1", new JSONObject(replyTo(view)).getJSONObject("data").getString("appToken"));

        pageCalls(view, "appGetUserSite", "");
        // The reply maps preferences onto the page's names: unionId becomes unionID, siteID and
        // siteName become currentSiteID and currentSiteName, and userAllSite becomes userSites.
        JSONObject user = new JSONObject(replyTo(view)).getJSONObject("data");
        assertEquals("U1001", user.getString("unionID"));
        assertEquals("1001", user.getJSONObject("currentSite").getString("currentSiteID"));
        assertEquals("东湖科技园", user.getJSONObject("currentSite").getString("currentSiteName"));
        assertEquals("east.park.example", user.getJSONArray("userSites").getJSONObject(0).getString("domainName"));

        // Logout goes to the server with the stored account: the seeded one gets success "1", an
        // unknown one gets code "201".
        pageCalls(view, "appLogout", "");
        assertEquals("1", new JSONObject(replyTo(view)).getString("success"));
        look().edit().putString("account", "13899999999").commit(); // the server knows no such user
        pageCalls(view, "appLogout", "");
        assertEquals("201", new JSONObject(replyTo(view)).getString("code"));
    }

    @Test
    public void logoutDeletesTheUserButNotTheImagesAndTheNextLoginOfTheSiteGoesBackToThePage() throws Exception {
        WebViewActivity activity = launch(WebViewActivity.class);
        // Waiting for the downloads puts the image keys in place before logout, which is what lets
        // the check below show they survive it.
        waitFor(() -> look().contains("content") && look().contains("loginLogoFilePath"));
        String page = "http://east.park.example/app/news/detail.htm?id=7";
        // The page asks to log out and names a page to return to; the app answers success, clears
        // every LOOK key but the three image URLs and three image paths, keeps the return page and
        // site in LASTLOOK, opens LoginActivity and finishes.
        pageCalls(portalLoaded(activity), "appLogoutDeleteData", "{\"success\":\"1\",\"data\":{\"url\":\"" + page + "\"}}");
        assertEquals("1", new JSONObject(replyTo(webView(activity))).getString("success"));
        assertEquals(new HashSet<>(Arrays.asList("appLoginImgUrl", "loginBgFileUrl", "loginLogoFileUrl",
                "appLoginImgPath", "loginBgFilePath", "loginLogoFilePath")), look().getAll().keySet());
        SharedPreferences last = app().getSharedPreferences("LASTLOOK", Context.MODE_PRIVATE);
        assertEquals(page, last.getString("pushUrl", ""));
        assertEquals("1001", last.getString("siteID", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Seeds the same user and site again, as a fresh login to site 1001 would.
        loggedIn();
        BridgeWebView view = webView(launch(WebViewActivity.class));
        pageLoads(view, "http://east.park.example/app/index/index.htm");
        // The first push after the portal loads is answered with success; only then does the app
        // send appSkipPage with the saved page, and answering that empties LASTLOOK.
        pageAnswers(view, lastMessage(view), "{\"success\":\"1\"}");
        JSONObject skip = lastMessage(view);
        assertEquals("appSkipPage", skip.getString("handlerName"));
        assertEquals(page, new JSONObject(skip.getString("data")).getJSONObject("data").getString("url"));
        pageAnswers(view, skip, "{}");
        assertTrue(last.getAll().isEmpty());
    }

    @Test
    public void startLogoCityAdsSettingsSiteSwitchAppStoreAndCrash() throws Exception {
        final WebViewActivity activity = launch(WebViewActivity.class);
        final BridgeWebView view = portalLoaded(activity);
        String logo = "http://img.park.example/pic/east-start.png";
        // AppStartLogo stores the start logo URL and loads that image into temp_iv; the drawable
        // arrives later, so it is polled.
        pageCalls(view, "AppStartLogo", "{\"success\":\"1\",\"data\":{\"startLogoUrl\":\"" + logo + "\"}}");
        assertEquals(logo, DaoSharedPreferences.getInstance().getStartLogoUrl());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.temp_iv)).getDrawable() != null);

        // AppChangeCity replies with a message text as data and then fetches the site's ad; its
        // image and link URLs appear in DaoSharedPreferences once that fetch is done.
        pageCalls(view, "AppChangeCity", "{\"success\":\"1\",\"data\":{\"siteId\":\"1001\"}}");
        assertEquals("城市切换成功", new JSONObject(replyTo(view)).getString("data"));
        waitFor(() -> "http://img.park.example/pic/ad-splash-east.png".equals(DaoSharedPreferences.getInstance().getAdFileUrl()));
        assertEquals("http://m.park-portal.example/app/appAd/toAd.htm?pushId=P01", DaoSharedPreferences.getInstance().getAdLinkUrl());

        // MS_UserSetting opens AboutActivity; appSkipToAppStore opens the market URI for this
        // app's package.
        pageCalls(view, "MS_UserSetting", "");
        assertEquals(AboutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        pageCalls(view, "appSkipToAppStore", "");
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cydavio.park", store.getDataString());

        // appSiteSwitch takes the new site from the page, overwrites domainName, siteID and
        // unionId in LOOK, then finishes and starts a new WebViewActivity.
        pageCalls(view, "appSiteSwitch", "{\"success\":\"1\",\"data\":{\"id\":\"1002\",\"name\":\"西溪创意园\","
                + "\"unionId\":\"U1002\",\"domainName\":\"west.park.example\",\"appType\":\"2\"}}");
        assertEquals("west.park.example", look().getString("domainName", ""));
        assertEquals("1002", look().getString("siteID", ""));
        assertEquals("U1002", look().getString("unionId", ""));
        assertTrue(activity.isFinishing());
        assertEquals(WebViewActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // appMakeCrash ends in the app's exit path, which expectExit expects.
        expectExit(() -> pageCalls(view, "appMakeCrash", ""));
    }

    @Test
    public void locatedCityElsewhereOffersToSwitchToItsSite() throws Exception {
        // The property holds 330200 for this test only; finally clears it so later tests in the
        // same JVM don't see it.
        System.setProperty("park.cityCode", "330200");
        try {
            BridgeWebView view = portalLoaded(launch(WebViewActivity.class));
            String[] replies = new String[2];
            // Two rounds with the page located in 330100, which differs from 330200: the first
            // taps 切换 to switch, the second 取消 to cancel.
            for (int i = 0; i < 2; i++) {
                pageCalls(view, "AppCityPosition", "{\"success\":\"1\",\"data\":{\"cityCode\":\"330100\"}}");
                // The dialog shows up after the call returns, so the test polls for a showing
                // dialog whose text starts with 系统定位.
                waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("系统定位"));
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals("系统定位您现在\n西溪创意园\n是否切换？ | 取消 | 切换 |", screenText(dialog.getWindow().getDecorView()));
                dialog.findViewById(i == 0 ? R.id.confirm_btn : R.id.cancel_btn).performClick();
                replies[i] = replyTo(view);
            }
            // Switching replies with the offered site, id 1002; cancelling replies success "0".
            JSONObject site = new JSONObject(replies[0]).getJSONObject("data");
            assertEquals("1002", site.getJSONObject("site").getString("id"));
            assertEquals("0", new JSONObject(replies[1]).getString("success"));

            // A page city equal to 330200 brings no dialog and a reply with code "100".
            pageCalls(view, "AppCityPosition", "{\"success\":\"1\",\"data\":{\"cityCode\":\"330200\"}}");
            assertEquals("100", new JSONObject(replyTo(view)).getString("code"));
        } finally {
            System.clearProperty("park.cityCode");
        }
    }
}
