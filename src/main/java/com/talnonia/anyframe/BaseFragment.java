package com.talnonia.anyframe;

import android.view.View;

import com.talnonia.anyframe.ui.main.MainActivity;

/**
 * A tab page of MainActivity: a plain class whose view (newsLayout) MainActivity puts into its
 * content area.
 */
public abstract class BaseFragment {

    public View newsLayout;
    protected MainActivity mcontext;

    /** 每次切换到本页时调用 */
    public abstract void refresh();

    /** 标题栏返回 */
    public abstract boolean back();

    /** 离开本页时调用 */
    public abstract void finish();
}
