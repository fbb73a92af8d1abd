/*
 * Checks UrlWebViewActivity for the page given in "extra:url". "extra:type" picks the title: 1 and
 * 0 have fixed titles, and 3 leaves it to the page. The page side is played with base-class
 * helpers: pageLoads finishes a load, pageCalls invokes a handler, and lastMessage and replyTo
 * read what the app sent. A load error, a refresh, and Back through the page's history and then
 * out to WebViewActivity follow.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.lorsalin.component.webview.view.BridgeWebView;

import org.junit.Test;

/** J14: a page outside the portal (scan result, ad); the test plays the page through the bridge. */
public class UrlWebViewActivityTest extends ParkTestBase {

    private static final String AD = "http://news.park.example/ad/spring-fair.htm";

    private static UrlWebViewActivity open(int type) throws Exception {
        return launch(new Intent(app(), UrlWebViewActivity.class).putExtra("extra:url", AD).putExtra("extra:type", type));
    }

    private static String title(UrlWebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void pageShowsTheTitleOfItsTypeAnswersJsActionRefreshesAndBackEndsInWebView() throws Exception {
        assertEquals("广告", title(open(1)));
        assertEquals("", title(open(3))); // the page's own title once it has loaded
        UrlWebViewActivity activity = open(0);
        assertEquals("扫描", title(activity));
        BridgeWebView view = (BridgeWebView) activity.findViewById(R.id.event_wv);
        // The intent's URL is loaded as soon as the screen opens.
        assertEquals(AD, lastLoaded(view));

        pageLoads(view, AD);
        assertEquals("hello", lastMessage(view).getString("data")); // sent before the page had loaded
        // The jsAction handler answers with a fixed string and toasts the data it received.
        pageCalls(view, "jsAction", "扫码内容");
        assertEquals("submitFromWeb exe, response data 中文 from Java", replyTo(view));
        assertEquals("扫码内容", lastToast());

        View noNetwork = activity.findViewById(R.id.no_conect_layout);
        // Error code -2 with a name-not-resolved text hides the web view and shows the
        // no-connection layout.
        pageClient(view).onReceivedError(systemView(view), -2, "net::ERR_NAME_NOT_RESOLVED", AD);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        // Refresh loads the same URL again, and the layouts swap back only once that load
        // finishes.
        activity.findViewById(R.id.refresh_tv).performClick();
        assertEquals(AD, lastLoaded(view));
        pageLoads(view, AD);
        assertEquals(View.GONE, noNetwork.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());

        // With two history entries, the first Back goes back inside the page. The second leaves
        // for WebViewActivity and finishes this screen.
        shadowOf(systemView(view)).pushEntryToHistory(AD);
        shadowOf(systemView(view)).pushEntryToHistory("http://news.park.example/ad/more.htm");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(systemView(view)).getGoBackInvocations());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(WebViewActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
