/*
 * Checks that each entry of the share board, reached from a page's menu, shares the page's
 * content. The page's "app_activity_share" call is made through the JavaScript interface
 * registered as "cydavio". It sets two menus and the share content, and the test then opens the
 * menu, picks its first entry and clicks board item i on each pass. Results are read from the
 * "ShareAction" log tag and the toast count.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.lorsalin.component.webview.view.BridgeWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J17: the share board's platforms reach the share stand-in; WBShareActivity opens. */
public class ShareTest extends ParkTestBase {

    @Test
    public void shareBoardPlatformsShareThePageAndWeiboAnswerScreenOpens() throws Exception {
        WBNextActivity next = launch(new Intent(app(), WBNextActivity.class)
                .putExtra("extra:url", "http://east.park.example/app/news/2.htm"));
        // BridgeWebView wraps a system WebView, and the "cydavio" interface is looked up on that
        // inner view.
        WebView inner = (WebView) ((BridgeWebView) next.findViewById(R.id.event_wv)).getView();
        WBNextActivity.JavaScriptInterface cydavio = (WBNextActivity.JavaScriptInterface) shadowOf(inner)
                .getJavascriptInterface("cydavio");
        cydavio.startFunction("app_activity_share", "{\"menus\":[{\"name\":\"分享\",\"content\":[\"onMenuShareTimeline\","
                + "\"onMenuShareAppMessage\",\"onMenuShareQQ\",\"onMenuShareQZone\",\"onMenuShareSina\"]},{\"name\":\"刷新\"}],"
                + "\"shareContent\":{\"title\":\"园区开放日\",\"content\":\"欢迎参观\",\"imgUrl\":\"http://img.park.example/pic/east-start.png\","
                + "\"url\":\"http://east.park.example/app/news/2.htm\"}}");
        String[] board = {"微信朋友圈", "微信", "QQ", "QQ空间", "新浪微博"};
        // The popup and board are reopened on every pass. Item i is checked to be board[i] before
        // it is clicked.
        for (int i = 0; i < board.length; i++) {
            next.findViewById(R.id.other_iv).performClick();
            ListView menu = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.menu_lv);
            menu.performItemClick(null, 0, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(board[i], dialog.getListView().getAdapter().getItem(i));
            shadowOf(dialog).clickOnItem(i);
            // Idling the main looper runs the work posted by the click before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        String shared = ShadowLog.getLogsForTag("ShareAction").toString();
        // For each of the three platforms, the log must show the same title, text, URL and image
        // taken from shareContent.
        for (String platform : new String[] {"QQ ", "QZONE ", "SINA "}) {
            assertTrue(shared, shared.contains(platform + "title=园区开放日 text=欢迎参观 url=http://east.park.example/app/news/2.htm"
                    + " image=http://img.park.example/pic/east-start.png"));
        }
        assertEquals(3, ShadowToast.shownToastCount()); // no WeChat on this device: its two items share nothing

        // WBShareActivity finishes right after a launch with no extras.
        assertTrue(launch(WBShareActivity.class).isFinishing());
    }
}
