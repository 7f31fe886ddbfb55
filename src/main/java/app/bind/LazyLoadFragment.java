/*
 * Delays view setup until the fragment has a view, is marked visible to the user and is added to
 * its activity. lazyLoad is called both from onCreateView and from setUserVisibleHint, so setup
 * runs whichever happens last. viewCreated and dataLoaded record those states and are reset with
 * the view. onResume, onPause and onHiddenChanged forward to the subclass hooks onVisible,
 * loadData and onInvisible.
 */
package app.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.aldaria.library.base.log.L;

/**
 * 单独的fragment 懒加载
 */
public abstract class LazyLoadFragment extends Fragment {
    public View rootView;
    public boolean viewCreated = false;
    public boolean dataLoaded = false;
    public final String tag = "LazyLoadFragment";

    /**
     * Works only after onCreateView has stored rootView.
     */
    public <T extends View> T findView(int resId) {
        return getRootView().findViewById(resId);
    }


    public View getRootView() {
        return rootView;
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewCreated = true;
        lazyLoad();
        return rootView;
    }

    /**
     * 初始化界面
     */
    public abstract void initViews();

    /**
     * Runs initViews each time all three conditions hold, so a repeated visible hint sets the
     * views up again. Becoming not visible after setup calls onLazyHide instead.
     */
    public final void lazyLoad() {
        if (!viewCreated) return;


        if (getUserVisibleHint()) {

            // 未进入Attach状态时不调用initViews
            if (!isAdded()) return;
            initViews();
            dataLoaded = true;
        } else {

            if (dataLoaded) {
                onLazyHide();
            }
        }
    }

    @Override
    public void onDestroyView() {
        L.d("fragment-onDestroyView");
        super.onDestroyView();
        // Clearing both flags means a recreated view goes through initViews again.
        viewCreated = false;
        dataLoaded = false;
    }


    public void onLazyHide() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        onInvisible();
        L.d("fragment-onpause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // When not added, both onVisible and loadData are skipped.
        if (!isAdded()) return;

        onVisible();

        loadData();
        L.d(tag + ":onResume"
                + ":");
    }

    /**
     * 显示时调用
     */
    public void onVisible() {

    }


    public abstract void loadData();

    /**
     * 不可见时调用
     */
    public abstract void onInvisible();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }
}
