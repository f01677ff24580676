/*
 * Base for SDK screens that build their view in instantiateView and fill it in initView.
 * onCreateView stores the activity as mContext and lets the subclass inflate. If the subclass has
 * raised isPrepared, isVisible and isFirstLoad, it then calls initView, clearing isFirstLoad first
 * so a later pass skips it unless the flags are raised again.
 */
package com.raldeto.maiysdk.net;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Lazy-loading base: initView() runs once, when the view is prepared and visible for the first time. */
public abstract class BasesFragment extends Fragment {

    protected View rootView;
    protected Context mContext;
    protected boolean isPrepared;
    protected boolean isVisible;
    protected boolean isFirstLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = instantiateView(inflater, container, savedInstanceState);
        // The subclass's instantiateView must set all three flags itself, or initView is never
        // reached from here.
        if (isPrepared && isVisible && isFirstLoad) {
            isFirstLoad = false;
            initView();
        }
        return view;
    }

    protected abstract View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView();
}
