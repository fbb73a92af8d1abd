/*
 * Checks the first-run path. With no earlier run, SplashActivity opens GuideActivity and finishes.
 * Launching the guide marks the run done, so the next splash opens LoginActivity. The guide's
 * enter button on the last of its four pages opens the login. With a stored token, the back key
 * opens WebViewActivity, marked as coming from the guide.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;

import org.junit.Test;

/** J1 (first run, no token) and J2: Splash -> Guide on the first run, Login afterwards. */
public class LaunchTest extends ParkTestBase {

    @Test
    public void firstRunShowsTheGuideAndTheNextStartTheLogin() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        Intent guide = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        launch(guide); // the guide marks the first run done
        Intent login = nextStarted(launch(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void guideEntersLoginFromTheLastPageOrWebViewWithAToken() throws Exception {
        GuideActivity guide = launch(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the 4 pages. Turning smooth scrolling off means no animation has
        // to run first.
        pager.setCurrentItem(3, false);
        View enter = null;
        // The pager holds several page views as children, so the loop picks the one whose enter
        // button is visible rather than assuming its index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.enter_btn);
            if (button.getVisibility() == View.VISIBLE) {
                enter = button;
            }
        }
        enter.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        // With a token stored, the back key in the guide leads to the web view instead.
        app().getSharedPreferences("LOOK", 0).edit().putString("appToken", "t1").commit();
        GuideActivity back = launch(GuideActivity.class);
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent web = nextStarted(back);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBooleanExtra("extra:from_guide", false));
    }
}
