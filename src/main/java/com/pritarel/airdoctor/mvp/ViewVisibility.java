/*
 * Contract for changing a given view's visibility and its enabled state.
 */
package com.pritarel.airdoctor.mvp;

import android.view.View;

/**
 * desc
 * 控制视图的显示
 */


public interface ViewVisibility {
    void hideView(View view);

    void enableView(View view);

    void makeInvisible(View view);

    void showView(View view);

    void disableView(View view);
}
