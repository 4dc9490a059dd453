/*
 * Finds the name text, edit icon and root layout of a scan result row by id and assigns them into
 * a ScanDeviceViewHolder. unbind sets all three back to null and may be called only once, because
 * it clears its own target first.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class ScanDevieResultRVAdapter$ScanDeviceViewHolder_ViewBinding implements Unbinder {
  private ScanDevieResultRVAdapter.ScanDeviceViewHolder target;

  @UiThread
  public ScanDevieResultRVAdapter$ScanDeviceViewHolder_ViewBinding(
      ScanDevieResultRVAdapter.ScanDeviceViewHolder target, View source) {
    this.target = target;

    target.btName = Utils.findRequiredViewAsType(source, R.id.btName, "field 'btName'", TextView.class);
    target.edit_bt_img = Utils.findRequiredViewAsType(source, R.id.edit_bt_img, "field 'edit_bt_img'", ImageView.class);
    // Assigns the holder's own itemView field, which hides the inherited ViewHolder.itemView, so
    // the base field keeps the original row view.
    target.itemView = Utils.findRequiredViewAsType(source, R.id.scan_result_layout, "field 'itemView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanDevieResultRVAdapter.ScanDeviceViewHolder target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btName = null;
    target.edit_bt_img = null;
    target.itemView = null;
  }
}
