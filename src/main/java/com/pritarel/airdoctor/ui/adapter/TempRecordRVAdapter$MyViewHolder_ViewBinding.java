/*
 * Finds the value text, progress bar and date text of a record row by id and assigns them into a
 * TempRecordRVAdapter.MyViewHolder. unbind sets all three back to null and throws on a second
 * call.
 */
package com.pritarel.airdoctor.ui.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class TempRecordRVAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private TempRecordRVAdapter.MyViewHolder target;

  @UiThread
  public TempRecordRVAdapter$MyViewHolder_ViewBinding(TempRecordRVAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.record_item_value = Utils.findRequiredViewAsType(source, R.id.record_item_value, "field 'record_item_value'", TextView.class);
    // The lookup throws if the id is missing or the view is not a ProgressBar, and its message
    // names the field.
    target.record_item_progress = Utils.findRequiredViewAsType(source, R.id.record_item_progress, "field 'record_item_progress'", ProgressBar.class);
    target.record_item_date = Utils.findRequiredViewAsType(source, R.id.record_item_date, "field 'record_item_date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TempRecordRVAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, which is what makes a repeated unbind
    // fail.
    this.target = null;

    target.record_item_value = null;
    target.record_item_progress = null;
    target.record_item_date = null;
  }
}
