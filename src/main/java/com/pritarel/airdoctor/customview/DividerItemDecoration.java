package com.pritarel.airdoctor.customview;

import android.content.Context;

/**
 * List divider (the theme's listDivider) between the rows of a RecyclerView laid out in the
 * given orientation (LinearLayoutManager.VERTICAL or HORIZONTAL).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
