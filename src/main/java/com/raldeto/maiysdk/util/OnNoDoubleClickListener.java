package com.raldeto.maiysdk.util;

import android.view.View;

/** A click listener that lets through no second click within MIN_CLICK_DELAY_TIME of the last one. */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {

    /**
     * Milliseconds, compared with System.currentTimeMillis().
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict, so a click exactly 1000 ms later is still dropped. Dropped
        // clicks do not move lastClickTime, and the starting 0 lets the first click through.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
