/*
 * Tests the object WebViewActivity registers on its web view under the name "cydavio", calling its
 * methods straight from Java as the page's script would. cydavio() opens the portal, stores the
 * activity and its BridgeWebView in the fields and returns the interface, so each test calls it
 * first and then checks dialogs, the share popup, started activities and messages pushed to the
 * page.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.cydavio.park.bean.TitleBean;
import com.lorsalin.component.webview.view.BridgeWebView;

import me.weyye.hipermission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J11: the page's `cydavio` JavaScript interface of WebViewActivity; J17's share popup. */
public class WebViewJsInterfaceTest extends ParkTestBase {

    /**
     * Set by cydavio(); null until a test calls it.
     */
    private WebViewActivity web;
    private BridgeWebView view;

    private WebViewActivity.JavaScriptInterface cydavio() {
        web = openPortal();
        view = (BridgeWebView) web.findViewById(R.id.event_wv);
        // getView gives the platform WebView inside the bridge view, where the Robolectric shadow
        // keeps registered JavaScript interfaces by name.
        return (WebViewActivity.JavaScriptInterface) shadowOf((WebView) view.getView()).getJavascriptInterface("cydavio");
    }

    /**
     * Only dialogs still showing count, so one that was shown and dismissed earlier doesn't match.
     */
    private static boolean shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && screenText(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void infoTypeAndUpdateCheck() throws Exception {
        WebViewActivity.JavaScriptInterface cydavio = cydavio();
        JSONObject info = new JSONObject(cydavio.appSetInfoFunc());
        assertEquals("1.0.0", info.getString("version"));
        assertEquals(100, info.getInt("versionCode"));
        assertEquals("Android", info.getString("system"));
        assertEquals("Onlyou-yqb", cydavio.appType());

        // lastVersion 100 equals the app's versionCode 100, so the first call shows nothing; 102
        // is newer and shows an update dialog with its updateContext text once the main looper
        // runs.
        cydavio.startFunction("app_update", "{\"lastVersion\":100,\"minVersion\":90,\"lastVersionName\":\"1.0.0\","
                + "\"updateUrl\":\"http://east.park.example/app/park.apk\",\"updateContext\":\"已是这一版\"}");
        cydavio.startFunction("app_update", "{\"lastVersion\":102,\"minVersion\":90,\"lastVersionName\":\"1.0.2\","
                + "\"updateUrl\":\"http://east.park.example/app/park.apk\",\"updateContext\":\"新增扫码入园\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown("新增扫码入园"));
        assertFalse(shown("已是这一版"));
    }

    @Test
    public void shareOpensThePopupWhoseItemsShareThePage() throws Exception {
        WebViewActivity.JavaScriptInterface cydavio = cydavio();
        String page = "{\"title\":\"春季招聘会\",\"content\":\"园区企业招聘\",\"imgUrl\":\"http://img.park.example/pic/east-logo.png\","
                + "\"url\":\"http://east.park.example/news/1.htm\"}";
        // Two share targets and the cancel button, each tapped on a fresh popup.
        int[] items = {R.id.weixinghaoyou, R.id.pengyouquan, R.id.share_cancle};
        for (int item : items) {
            // Toasts are reset so each pass sees only its own toast.
            ShadowToast.reset();
            cydavio.startFunction("app_share", page);
            PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // While the popup shows, the window is dimmed to alpha 0.5, and dismissing it restores
            // 1.
            assertEquals(0.5f, web.getWindow().getAttributes().alpha, 0f);
            popup.getContentView().findViewById(item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(popup.isShowing());
            assertEquals(1f, web.getWindow().getAttributes().alpha, 0f);
            // Both share targets end in the failure toast here, leading space included; cancel
            // shows none.
            assertEquals(item == R.id.share_cancle ? null : " 分享失败啦", ShadowToast.getTextOfLatestToast());
        }
        // The ShareAction log records each share attempt, showing that title, content as text, url
        // and imgUrl from the page's JSON reached both platforms.
        String shared = ShadowLog.getLogsForTag("ShareAction").toString();
        for (String platform : new String[] {"WEIXIN ", "WEIXIN_CIRCLE "}) {
            assertTrue(shared, shared.contains(platform + "title=春季招聘会 text=园区企业招聘 url=http://east.park.example/news/1.htm"
                    + " image=http://img.park.example/pic/east-logo.png"));
        }
    }

    @Test
    public void scanAsksForTheCameraThenOpensCapture() throws Exception {
        WebViewActivity.JavaScriptInterface cydavio = cydavio();
        // Without camera and storage permissions the call only starts PermissionActivity; once
        // they are granted the same call opens CaptureActivity.
        cydavio.startFunction("app_scan", "");
        assertEquals(PermissionActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        cydavio.startFunction("app_scan", "");
        assertEquals(CaptureActivity.class.getName(), nextStarted(web).getComponent().getClassName());
    }

    @Test
    public void targetOpensWBNextWhoseUrlGoesBackToThePage() throws Exception {
        WebViewActivity.JavaScriptInterface cydavio = cydavio();
        // appTooleBar and url start WBNextActivity for a result, with the url carried in a
        // TitleBean under extra:title_item.
        cydavio.startFunction("app_target", "{\"appTooleBar\":1,\"url\":\"http://east.park.example/app/apply/form.htm\"}");
        IntentForResult target = shadowOf(web).getNextStartedActivityForResult();
        TitleBean bean = target.intent.getParcelableExtra("extra:title_item");
        assertEquals("http://east.park.example/app/apply/form.htm", bean.url);

        WBNextActivity next = launch(target.intent);
        WebView inner = (WebView) ((BridgeWebView) next.findViewById(R.id.event_wv)).getView();
        // A URL carrying appWebviewClose=1 closes WBNextActivity as it starts loading; its result,
        // fed back to WebViewActivity, is pushed to the page as appSkipPage with that URL.
        String done = "http://east.park.example/app/apply/done.htm?appWebviewClose=1";
        shadowOf(inner).getWebViewClient().onPageStarted(inner, done, null);
        assertTrue(next.isFinishing());
        shadowOf(web).receiveResult(target.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        JSONObject message = lastMessage(view);
        assertEquals("appSkipPage", message.getString("handlerName"));
        assertEquals(done, new JSONObject(message.getString("data")).getJSONObject("data").getString("url"));
    }
}
