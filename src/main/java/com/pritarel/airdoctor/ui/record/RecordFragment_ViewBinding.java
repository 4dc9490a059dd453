/*
 * Binds RecordFragment's four view fields and routes clicks on the previous-month and next-month
 * controls to onTestClick, implementing ButterKnife's Unbinder. It keeps both clicked views so
 * unbind can detach their listeners. unbind also nulls the fragment's fields and throws if called
 * twice.
 */
package com.pritarel.airdoctor.ui.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  private View addMonthView;

  private View leftDelView;

  @UiThread
  public RecordFragment_ViewBinding(final RecordFragment target, View source) {
    this.target = target;

    target.record_month = Utils.findRequiredViewAsType(source, R.id.record_month, "field 'record_month'", TextView.class);
    View view;
    // The next-month view is both the record_add_month field and a click source, so it is looked
    // up once and then cast to ImageView.
    view = Utils.findRequiredView(source, R.id.record_right_add, "field 'record_add_month' and method 'onTestClick'");
    target.record_add_month = Utils.castView(view, R.id.record_right_add, "field 'record_add_month'", ImageView.class);
    addMonthView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling onTestClick,
    // which then picks the action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTestClick(clicked);
      }
    });
    target.record_recy_left = Utils.findRequiredViewAsType(source, R.id.record_recy_left, "field 'record_recy_left'", LinearLayout.class);
    target.record_recy_view = Utils.findRequiredViewAsType(source, R.id.record_recy_view, "field 'record_recy_view'", RecyclerView.class);
    // The previous-month view has no fragment field; only this binding holds it, for its listener.
    view = Utils.findRequiredView(source, R.id.record_left_del, "method 'onTestClick'");
    leftDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTestClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.record_month = null;
    target.record_add_month = null;
    target.record_recy_left = null;
    target.record_recy_view = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    addMonthView.setOnClickListener(null);
    addMonthView = null;
    leftDelView.setOnClickListener(null);
    leftDelView = null;
  }
}
