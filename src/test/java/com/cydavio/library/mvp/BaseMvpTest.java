/*
 * Subclasses the MVP bases the way a caller would and checks the setup order, ButterKnife binding,
 * EventBus registration, loading dialogs and teardown under Robolectric. Page exercises
 * BaseMvpActivity and FragmentPage exercises BaseMvpFragmentActivity. Page1 exercises
 * BaseMvpFragment, including the lazy load that waits for the fragment to become visible to the
 * user. The default EventBus is shared by every test, so the tests check that each subscriber is
 * unregistered when its activity is destroyed.
 */
package com.cydavio.library.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import butterknife.BindView;

/** L5: the MVP bases as a caller subclasses them (framework layout simple_list_item_1 = one TextView text1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseMvpTest {

    /**
     * Mosby's base presenter with no logic, used only to check attach and detach.
     */
    public static class Presenter extends MvpBasePresenter<MvpView> {
    }

    /**
     * getLayoutId supplies the content view that text is bound from; steps records the init hooks
     * in the order the base calls them.
     */
    public static class Page extends BaseMvpActivity<MvpView, Presenter> {
        @BindView(android.R.id.text1) TextView text;
        String steps = "";

        @Override public Presenter createPresenter() { return new Presenter(); }
        @Override public int getLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override public void initVariable() { steps += "variable "; }
        @Override public void initView() { steps += "view "; }
        @Override public void initData() { steps += "data"; }
        /**
         * Returning true makes the base register the page on the default EventBus, so the String
         * subscriber receives posts.
         */
        @Override protected boolean isBindEventBus() { return true; }
        @Subscribe public void onEvent(String word) { text.setText(word); }
    }

    /**
     * Also overrides the Bundle overload of initView; the expected steps show it runs right after
     * the no-argument one and before initData.
     */
    public static class FragmentPage extends BaseMvpFragmentActivity<MvpView, Presenter> {
        @BindView(android.R.id.text1) TextView text;
        String steps = "";

        @Override public Presenter createPresenter() { return new Presenter(); }
        @Override public int getLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override public void initVariable() { steps += "variable "; }
        @Override public void initView() { steps += "view "; }
        @Override protected void initView(Bundle savedInstanceState) { steps += "view(bundle) "; }
        @Override public void initData() { steps += "data"; }
        @Override protected boolean isBindEventBus() { return true; }
        @Subscribe public void onEvent(String word) { text.setText(word); }
    }

    /**
     * The view comes from initView with the inflater; initView() can already use text, so binding
     * happens before it; loads counts the initData calls.
     */
    public static class Page1 extends BaseMvpFragment<MvpView, Presenter> {
        @BindView(android.R.id.text1) TextView text;
        int loads;

        @Override public Presenter createPresenter() { return new Presenter(); }
        @Override protected void initVariable() { }
        @Override protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(android.R.layout.simple_list_item_1, container, false);
        }
        @Override protected void initView() { text.setText("page 1"); }
        @Override protected void initData() { loads++; }
        @Override protected boolean isBindEventBus() { return true; }
        /**
         * Gives the fragment a subscriber method, which EventBus registration requires; nothing is
         * posted to it.
         */
        @Subscribe public void onEvent(Integer page) { }
    }

    @Test
    public void activityInflatesBindsRegistersAndInitialises() {
        // setup runs create through resume, so all init hooks and the presenter attach happen
        // here.
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        Page page = controller.get();
        assertEquals("variable view data", page.steps);
        assertTrue(page.getPresenter().isViewAttached());
        // EventBus delivers on the posting thread by default, so the text has changed before the
        // assert.
        EventBus.getDefault().post("hello");
        assertEquals("hello", page.text.getText().toString());
        // Both overloads show a dialog; dissmissLoadingDialog closes the one from the latest call.
        page.showLoadingDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.showLoadingDialog("saving");
        Dialog progress = ShadowDialog.getLatestDialog();
        page.dissmissLoadingDialog();
        assertFalse(progress.isShowing());
        // Destroying the activity unregisters the page from EventBus.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(page));
    }

    @Test
    public void fragmentActivityRunsTheMosbyDelegateAndHostsALazyFragment() {
        ActivityController<FragmentPage> controller = Robolectric.buildActivity(FragmentPage.class).setup();
        FragmentPage page = controller.get();
        assertEquals("variable view view(bundle) data", page.steps);
        // The Mosby delegate attaches the activity itself as the presenter's view.
        assertSame(page, page.getPresenter().getView());
        EventBus.getDefault().post("hello");
        assertEquals("hello", page.text.getText().toString());
        page.showLoadingDialog("saving");
        Dialog progress = ShadowDialog.getLatestDialog();
        page.dissmissLoadingDialog();
        assertFalse(progress.isShowing());

        // A fragment whose visibility hint was never set loads once when it is added.
        Page1 plain = new Page1();
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plain).commitNow();
        assertEquals(1, plain.loads);

        // With the hint false before adding, the view is built, bound and registered but initData
        // waits; the first true runs it, and later toggles do not run it again.
        Page1 fragment = new Page1();
        fragment.setUserVisibleHint(false);
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("page 1", fragment.text.getText().toString());
        assertTrue(EventBus.getDefault().isRegistered(fragment));
        assertEquals(0, fragment.loads);
        fragment.setUserVisibleHint(true);
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        assertEquals(1, fragment.loads);

        // Destroying the host also tears down the fragment: both subscribers are unregistered and
        // the presenter is detached.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
        assertFalse(EventBus.getDefault().isRegistered(page));
        assertFalse(page.getPresenter().isViewAttached());
    }
}
