/*
 * Connects PMInfoDetailActivity's four annotated view fields to the views in its layout through
 * ButterKnife's Unbinder contract, and clears them again. The one-argument constructor looks the
 * views up from the activity window's decor view. unbind nulls the fields and may be called only
 * once.
 */
package com.pritarel.airdoctor.ui.record;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class PMInfoDetailActivity_ViewBinding implements Unbinder {
  private PMInfoDetailActivity target;

  @UiThread
  public PMInfoDetailActivity_ViewBinding(PMInfoDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PMInfoDetailActivity_ViewBinding(PMInfoDetailActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.linear = Utils.findRequiredViewAsType(source, R.id.temp_day_detail_linear, "field 'linear'", LinearLayout.class);
    target.linearl = Utils.findRequiredViewAsType(source, R.id.temp_day_detail_linearl, "field 'linearl'", LinearLayout.class);
    target.tempMax = Utils.findRequiredViewAsType(source, R.id.temp_day_detail_max_tv, "field 'tempMax'", TextView.class);
    target.tempMin = Utils.findRequiredViewAsType(source, R.id.temp_day_detail_min_tv, "field 'tempMin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PMInfoDetailActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linear = null;
    target.linearl = null;
    target.tempMax = null;
    target.tempMin = null;
  }
}
