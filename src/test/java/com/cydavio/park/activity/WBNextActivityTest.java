/*
 * Checks WBNextActivity for each input: HTML in "extra:content", a URL in "extra:url", or a
 * TitleBean in "extra:title_item". It also checks what a page can make the screen do: menus, the
 * share board and popup, nested screens, payment, and closing with a result. open() puts a fresh
 * screen into wb for each case, so bridge(), page() and js() act on the latest one. Payment
 * outcomes are set with the static switches WXAPIFactory.setPaid and PayTask.setPaid, which are
 * turned off in finally so later tests start unpaid.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.cydavio.park.bean.Menus;
import com.cydavio.park.bean.TitleBean;
import com.cydavio.park.wxapi.WXPayEntryActivity;
import com.lorsalin.component.webview.view.BridgeWebView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** J15: WBNext shows HTML, a URL or a TitleBean's page with its menus, shares, pays and closes. */
public class WBNextActivityTest extends ParkTestBase {

    private static final String PAGE = "http://east.park.example/app/index/index.htm";

    /**
     * Replaced by every open(). Earlier screens are reachable only through locals kept by the
     * test.
     */
    private WBNextActivity wb;

    /**
     * value must be a TitleBean or a String; any other type fails the cast. more is read as
     * key/value pairs, so it needs an even count.
     */
    private void open(String key, Object value, String... more) throws Exception {
        Intent intent = new Intent(app(), WBNextActivity.class);
        if (value instanceof TitleBean) {
            intent.putExtra(key, (TitleBean) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        for (int i = 0; i < more.length; i += 2) {
            intent.putExtra(more[i], more[i + 1]);
        }
        wb = launch(intent);
    }

    private BridgeWebView bridge() {
        return (BridgeWebView) wb.findViewById(R.id.event_wv);
    }

    private android.webkit.WebView page() {
        return (android.webkit.WebView) bridge().getView();
    }

    private WBNextActivity.JavaScriptInterface js() {
        return (WBNextActivity.JavaScriptInterface) shadowOf(page()).getJavascriptInterface("cydavio");
    }

    /**
     * appTooleBar 1 shows the title bar; 0 hides it, as the nested-screen case shows.
     */
    private static TitleBean bean(int toolbar, String url, Menus... menus) {
        TitleBean bean = new TitleBean();
        bean.appTooleBar = toolbar;
        bean.url = url;
        bean.menus = Arrays.asList(menus);
        return bean;
    }

    private static Menus menu(String name, String... content) {
        Menus menu = new Menus();
        menu.name = name;
        menu.content = Arrays.asList(content);
        return menu;
    }

    private int visibility(int id) {
        return wb.findViewById(id).getVisibility();
    }

    /** The page answers the app's last call with {"url": url}; the screen closes with that URL. */
    private void pageRepliesUrl(String handler, String url) throws Exception {
        // The app's last call carries handlerName and callbackId. The reply puts that id in
        // responseId so the bridge routes it back, with responseData as a JSON string.
        JSONObject call = lastMessage(bridge());
        assertEquals(handler, call.getString("handlerName"));
        bridge().handleMessages(new JSONArray().put(new JSONObject()
                .put("responseId", call.getString("callbackId")).put("responseData", new JSONObject().put("url", url).toString())).toString());
        assertTrue(wb.isFinishing());
        assertEquals(url, shadowOf(wb).getResultIntent().getStringExtra("extra:url"));
    }

    private static void toastIs(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    @Test
    public void contentUrlAndMenusShareAndCloseTheScreen() throws Exception {
        open("extra:content", "<p>园区活动</p>", "extra:url_title", "隐私政策");
        assertEquals("隐私政策", ((TextView) wb.findViewById(R.id.title_tv)).getText().toString());
        // HTML content goes through loadData, not a URL load.
        assertEquals("<p>园区活动</p>", shadowOf(page()).getLastLoadData().data);

        // several menus: the menu icon, its list opens the board of the first menu's platforms
        open("extra:title_item", bean(1, PAGE, menu("分享", "onMenuShareQQ", "onMenuShareSina"), menu("收藏")));
        assertEquals(PAGE, shadowOf(page()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.title_rl));
        // With two menus, the title bar shows the overflow icon. share_tv is INVISIBLE, so it
        // keeps its space.
        assertEquals(View.VISIBLE, visibility(R.id.other_iv));
        assertEquals(View.INVISIBLE, visibility(R.id.share_tv));
        wb.findViewById(R.id.other_iv).performClick();
        PopupWindow pop = shadowOf(wb.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.menu_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0, clicked with a null view, is the first menu, whose content lists two platforms.
        // Board item 1 is the Sina entry, and sharing there fails with a toast that starts with a
        // space.
        list.performItemClick(null, 0, 0);
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, board.getListView().getAdapter().getCount());
        assertEquals("新浪微博", board.getListView().getAdapter().getItem(1));
        shadowOf(board).clickOnItem(1);
        toastIs(" 分享失败啦");

        // the page sets one menu and the share content: 分享 opens the share popup
        ShadowToast.reset();
        // A single menu named 分享 makes share_tv visible. The weixinghaoyou button in its popup
        // tries the app-message share and fails the same way.
        js().startFunction("app_activity_share", "{\"menus\":[{\"name\":\"分享\",\"content\":[\"onMenuShareAppMessage\"]}],"
                + "\"shareContent\":{\"title\":\"春季集市\",\"url\":\"" + PAGE + "\"}}");
        assertEquals(View.VISIBLE, visibility(R.id.share_tv));
        wb.findViewById(R.id.share_tv).performClick();
        shadowOf(wb.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weixinghaoyou).performClick();
        toastIs(" 分享失败啦");

        // app_target opens a nested screen without toolbar; Back goes through its history, then closes
        js().startFunction("app_target", "{\"appTooleBar\":0,\"url\":\"" + PAGE + "?id=7\"}");
        // app_target starts another WBNextActivity carrying a TitleBean built from the JSON. The
        // test relaunches that intent to inspect it.
        Intent target = nextStarted(wb);
        open("extra:title_item", target.getParcelableExtra("extra:title_item"));
        assertEquals(PAGE + "?id=7", shadowOf(page()).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(R.id.title_rl));
        shadowOf(page()).pushEntryToHistory(PAGE + "?id=7");
        shadowOf(page()).pushEntryToHistory(PAGE + "?id=8");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back steps back in the page's history and keeps the screen open. The second
        // finishes it.
        wb.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(wb.isFinishing());
        wb.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(wb.isFinishing());

        // a page URL with appWebviewClose=1 is the screen's result
        open("extra:url", PAGE);
        // A URL with appWebviewClose=1 that starts loading ends the screen with RESULT_OK and the
        // full URL, orderNo=88 included.
        String done = PAGE + "?appWebviewClose=1&orderNo=88";
        shadowOf(page()).getWebViewClient().onPageStarted(page(), done, null);
        assertTrue(wb.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wb).getResultCode());
        assertEquals(done, shadowOf(wb).getResultIntent().getStringExtra("extra:url"));
    }

    /** The page pays an order with WeChat; the stand-in's answer comes back through WXPayEntryActivity. */
    private void payWithWechat() throws Exception {
        // The payment parameters are a JSON string under "param", inside "data", which is itself a
        // string inside the bridge message's data.
        String param = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n1\","
                + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";
        String pay = new JSONObject().put("data", new JSONObject().put("orderNo", "NO9").put("param", param).toString()).toString();
        bridge().handleMessages(new JSONArray()
                .put(new JSONObject().put("handlerName", "AppWechatPayment").put("data", pay)).toString());
        // The payment answer arrives through WXPayEntryActivity, which finishes right after
        // launch.
        Intent answer = nextStarted(wb);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(launch(answer).isFinishing());
    }

    @Test
    public void paidWechatAndAlipayReturnThePagesUrl() throws Exception {
        app().getSharedPreferences("LOOK", 0).edit().putString("appToken", "t1").commit(); // opened after login
        open("extra:url", PAGE);
        // The stored token is set as the appToken cookie for the app's web host when the screen
        // opens.
        assertEquals("appToken=t1", CookieManager.getInstance().getCookie("http://m.parkapp.example/"));
        // The page is marked finished before payment, so the app's later call reaches it.
        shadowOf(page()).getWebViewClient().onPageFinished(page(), PAGE);
        WXAPIFactory.setPaid(true);
        try {
            payWithWechat();
        } finally {
            WXAPIFactory.setPaid(false);
        }
        // After payment the app calls into the page with a URL load starting with JS_RECEIVE, and
        // the test waits until that load appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shadowOf(page()).getLastLoadedUrl().startsWith(BridgeWebView.JS_RECEIVE);
            }
        });
        // The call passes on the order number NO9 taken from the payment request.
        assertEquals("NO9", new JSONObject(lastMessage(bridge()).getString("data")).getString("data"));
        pageRepliesUrl("AppWechatPaySuccess", PAGE + "?paid=wx");

        open("extra:url", PAGE);
        shadowOf(page()).getWebViewClient().onPageFinished(page(), PAGE);
        PayTask.setPaid(true);
        try {
            // payInfo is URL-encoded inside the JSON. With PayTask paid, the success toast
            // follows.
            js().startFunction("APP_AliPay", "{\"payInfo\":\"" + Uri.encode("app_id=1&biz_content={}") + "\"}");
            toastIs("支付成功");
        } finally {
            PayTask.setPaid(false);
        }
        pageRepliesUrl("AppAlipayPaySuccess", PAGE + "?paid=ali");
    }

    @Test
    public void unpaidCancelledAndFailedPagesShowWhy() throws Exception {
        open("extra:url", PAGE);
        // Unpaid, Alipay gives the failure toast and WeChat gives the cancelled toast. Neither
        // closes the screen.
        js().startFunction("APP_AliPay", "{\"payInfo\":\"app_id%3D1\"}");
        toastIs("支付失败");
        payWithWechat();
        toastIs("用户取消了支付");
        assertFalse(wb.isFinishing());

        // a page that fails to load shows the no-connection layout; refresh loads the URL again
        shadowOf(page()).getWebViewClient().onReceivedError(page(), -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertEquals(View.VISIBLE, visibility(R.id.no_conect_layout));
        // Loading about:blank first makes the next assertion prove that refresh loads PAGE again,
        // rather than reading the earlier load.
        page().loadUrl("about:blank");
        wb.findViewById(R.id.refresh_tv).performClick();
        assertEquals(PAGE, shadowOf(page()).getLastLoadedUrl());
        // A load that starts hides the no-connection layout.
        shadowOf(page()).getWebViewClient().onPageStarted(page(), PAGE, null);
        assertEquals(View.GONE, visibility(R.id.no_conect_layout));
    }
}
