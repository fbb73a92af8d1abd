/*
 * Base fragment that stays registered with a BaseApplication for its lifetime and switches the
 * shared state views in its own layout. Progress goes to BaseUtils along with the overlay and its
 * image. The no-data, data and network-error states go through BaseHelper.showState on the
 * fragment's root view. Before the view exists, the lookups give null views and a null root.
 */
package com.cydavio.library.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cydavio.library.R;
import com.cydavio.library.app.BaseApplication;

/**
 * Fragment 基类：存在期间在 BaseApplication 的 Fragment 栈中，BaseUtils 可按类找到它。
 * 进度、无数据、网络错误用布局中的 base_progress_view / base_nodata_view / base_neterror_view，
 * 在 Fragment 的布局里 include @layout/base_state_layout 即可。
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is skipped when the application is not a BaseApplication.
        if (getActivity().getApplication() instanceof BaseApplication) {
            ((BaseApplication) getActivity().getApplication()).pushFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity().getApplication() instanceof BaseApplication) {
            ((BaseApplication) getActivity().getApplication()).removeFragement(this);
        }
    }

    /**
     * Returns null before onCreateView or after the view is destroyed, so callers get null instead
     * of a failing lookup on getView().
     */
    private View findStateView(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public void showLoadingProgress() {
        BaseUtils.showProgress(getActivity(), findStateView(R.id.base_progress_view),
                findStateView(R.id.base_progress_image));
    }

    public void dismissLoadingProgress() {
        BaseUtils.dismissProgress(findStateView(R.id.base_progress_view),
                findStateView(R.id.base_progress_image));
    }

    public void showNoData() {
        BaseHelper.showState(getView(), R.id.base_nodata_view);
    }

    public void showData() {
        // Zero matches neither state id, so both the no-data view and the network-error view are
        // hidden.
        BaseHelper.showState(getView(), 0);
    }

    public void showNoNet() {
        BaseHelper.showState(getView(), R.id.base_neterror_view);
    }
}
