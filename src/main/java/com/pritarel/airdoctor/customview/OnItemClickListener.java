/*
 * Callback for a tap or long-press on a list item at a position.
 */
package com.pritarel.airdoctor.customview;

import android.view.View;

/**
 *
 *点击事件
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
