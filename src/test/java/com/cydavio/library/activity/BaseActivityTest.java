/*
 * Drives a BaseActivity subclass under Robolectric through its helpers in one test: the init
 * hooks, the progress view toggled by broadcast, custom broadcasts with extras, data-state views
 * chosen by number and class, delayed finish and requestExit. Broadcast-driven changes take effect
 * only after the main looper runs its queue, so each send is followed by idle() before the assert.
 * Activity b is used only for the delayed finish, so a is still running for the later requestExit
 * check.
 */
package com.cydavio.library.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cydavio.library.R;
import com.cydavio.library.app.TestBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class BaseActivityTest {

    /** A caller's activity. */
    public static class TestActivity extends BaseActivity {
        /**
         * Records the hooks in call order; right after setup it must hold exactly findView then
         * initialize, so the broadcast entry lands at index 2.
         */
        final List<String> calls = new ArrayList<String>();
        Bundle received;

        /**
         * Content is an empty FrameLayout, yet the progress, no-data and network-error views are
         * still found by id afterwards, so they do not come from this layout.
         */
        @Override
        public void onCreate(Bundle savedInstanceState, String tag) {
            setContentView(new FrameLayout(this));
        }

        @Override
        public void findView() {
            calls.add("findView");
        }

        @Override
        public void initialize() {
            calls.add("initialize");
        }

        /**
         * Keeps the last bundle so the test can check that the extras arrive with their values
         * intact.
         */
        @Override
        public void onReceiveBroadcast(int intent, Bundle bundle) {
            calls.add("broadcast " + intent);
            received = bundle;
        }
    }

    /**
     * Runs every task queued on the main looper; visibility and callback changes from broadcasts
     * show up only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helperInitialisesThenAnswersBroadcastsAndStates() {
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        TestActivity b = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(Arrays.asList("findView", "initialize"), a.calls);

        // The progress view starts GONE; true makes it VISIBLE and false hides it, checked through
        // isShown.
        View progress = a.findViewById(R.id.base_progress_view);
        assertEquals(View.GONE, progress.getVisibility());
        BaseUtils.sendProgressBroadcast(a, true);
        idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        BaseUtils.sendProgressBroadcast(a, false);
        idle();
        assertFalse(progress.isShown());

        Bundle extras = new Bundle();
        extras.putString("url", "http://m.park-api.example/");
        // A custom number reaches onReceiveBroadcast unchanged, together with the same extras.
        a.sendBroadcast(7, extras);
        idle();
        assertEquals("broadcast 7", a.calls.get(2));
        assertEquals("http://m.park-api.example/", a.received.getString("url"));

        // data states, reached by class as the HTTP layer does
        BaseUtils.setDataState(a, 0, TestActivity.class);
        // State 0 shows the no-data view; 3 hides it and shows the network-error view; 2 hides the
        // network-error view, so each state replaces the previous one's view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.base_nodata_view).getVisibility());
        BaseUtils.setDataState(a, 3, TestActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.base_nodata_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.base_neterror_view).getVisibility());
        BaseUtils.setDataState(a, 2, TestActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.base_neterror_view).getVisibility());

        // With finish(1000), 999 ms of looper time leave b running and the next millisecond
        // finishes it.
        b.finish(1000);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertFalse(b.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(b.isFinishing());

        // requestExit finishes a only after the queued work runs, hence the idle.
        a.requestExit();
        idle();
        assertTrue(a.isFinishing());
    }
}
