/*
 * Customer service centre screen: inflates the ml_customer_service_center layout by name and has
 * nothing to fill in afterwards, so initView is empty.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldeto.maiysdk.net.BasesFragment;
import com.raldeto.maiysdk.util.ResourceUtil;

/** The customer service centre; type tells where it was opened from (1: the team chat). */
public class MLCustomerServiceCenterFagment extends BasesFragment {

    int type;

    public MLCustomerServiceCenterFagment(int type) {
        this.type = type;
    }

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_customer_service_center"), container,
                false);
        // Raising all three flags makes BasesFragment call initView right after this returns.
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return rootView;
    }

    @Override
    protected void initView() {
    }
}
