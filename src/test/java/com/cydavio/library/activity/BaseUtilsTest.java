/*
 * Checks that BaseUtils reaches a live activity or fragment by its class through the application,
 * with no reference passed by the caller. For a BaseAppCompatActivity the progress toggle drives a
 * dialog, and once the activity is destroyed the application no longer returns it. For a
 * BaseFragment the state views sit inside the fragment's own layout and are switched by the show
 * helpers, each state hiding the one before.
 */
package com.cydavio.library.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydavio.library.R;
import com.cydavio.library.app.BaseApplication;
import com.cydavio.library.app.TestBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class BaseUtilsTest {

    /** A caller's activity on the light base. */
    public static class CompatActivity extends BaseAppCompatActivity {
    }

    /** A caller's fragment, its layout holding the library's state views. */
    public static class StateFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates the library's state layout so the progress, no-data and network-error views
            // exist inside this fragment's view.
            return inflater.inflate(R.layout.base_state_layout, container, false);
        }
    }

    @Test
    public void reachesActivityAndFragmentByClass() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ActivityController<CompatActivity> controller = Robolectric.buildActivity(CompatActivity.class).setup();
        // On this base the progress toggle shows and dismisses a dialog instead of a view; the
        // same Dialog instance is checked after the false call.
        BaseUtils.sendProgressBroadcast(app, true, CompatActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        BaseUtils.sendProgressBroadcast(app, false, CompatActivity.class);
        assertFalse(dialog.isShowing());
        // Destroying the activity drops it from the application's lookup, so getActivity by class
        // returns null.
        controller.destroy();
        assertNull(app.getActivity(CompatActivity.class));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StateFragment fragment = new StateFragment();
        // commitNow attaches the fragment synchronously, so its view exists before the helpers
        // look it up by StateFragment.class.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        BaseUtils.showProgress(app, StateFragment.class);
        assertEquals(View.VISIBLE, root.findViewById(R.id.base_progress_view).getVisibility());
        BaseUtils.dimissProgress(app, StateFragment.class);
        assertFalse(root.findViewById(R.id.base_progress_view).isShown());
        // Same state rules as for the activity: showing the network error hides no-data, and
        // showData hides the network error.
        BaseUtils.showNodata(app, StateFragment.class);
        assertEquals(View.VISIBLE, root.findViewById(R.id.base_nodata_view).getVisibility());
        BaseUtils.showNetWorkError(app, StateFragment.class);
        assertEquals(View.GONE, root.findViewById(R.id.base_nodata_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.base_neterror_view).getVisibility());
        BaseUtils.showData(app, StateFragment.class);
        assertEquals(View.GONE, root.findViewById(R.id.base_neterror_view).getVisibility());
    }
}
