/*
 * ListFragment base whose onCreateView swaps the list view for the subclass's createContentView
 * result. It then styles the status bar and passes the layout root to
 * BaseActivity.translateViewTexts. rootView is set before applyStatusBarStyle runs, since that
 * method reads it.
 */
package com.mobile.base;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.ListFragment;

import com.mobile.lite.R;

import app.base.BaseActivity;
import app.misc.StatusBarUtils;

public abstract class BaseListFragment extends ListFragment {

    public View rootView;

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 查找布局根节点
     *
     * @param contentView 布局View
     * @return 根节点布局组件
     */
    public ViewGroup findLayoutRoot(View contentView) {
        // The view tagged layoutRoot is preferred when the content has one.
        ViewGroup layoutRoot = contentView.findViewById(R.id.layoutRoot);
        if (layoutRoot != null) {
            return layoutRoot;
        }
        // 找不到指定节点则遍历获取根节点
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                viewParent = parent.getParent();
                while (viewParent != null) {
                    parent = (ViewGroup) viewParent;
                    viewParent = parent.getParent();
                }
                return parent;
            } else {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    /**
     * 设置状态栏样式
     */
    public final void applyStatusBarStyle() {
        try {
            // API 23 and above gets dark icons on a translucent bar; older versions get a black
            // bar. Any exception, such as rootView not being a ViewGroup, is printed and styling
            // stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtils.setStatusBarDarkIcons(getActivity(), true);
                StatusBarUtils.setTranslucentStatusBar(getActivity());
            } else {
                StatusBarUtils.setStatusBarColor(getActivity(), R.color.black);
            }
            StatusBarUtils.setFitSystemWindows(((ViewGroup) rootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is replaced at once, so the fragment always shows the subclass's
        // content view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView = createContentView(inflater, container, savedInstanceState);
        applyStatusBarStyle();
        BaseActivity.translateViewTexts(findLayoutRoot(rootView));
        return rootView;
    }

}
