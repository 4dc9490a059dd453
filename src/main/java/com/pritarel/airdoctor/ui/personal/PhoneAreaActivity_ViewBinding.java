/*
 * Binds PhoneAreaActivity's RecyclerView from the given root, the window's decor view by default,
 * and clears it in unbind, which throws if it is called a second time.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class PhoneAreaActivity_ViewBinding implements Unbinder {
  private PhoneAreaActivity activity;

  @UiThread
  public PhoneAreaActivity_ViewBinding(PhoneAreaActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public PhoneAreaActivity_ViewBinding(PhoneAreaActivity activity, View source) {
    this.activity = activity;
    // Fails with an exception naming mRecyclerView if the id is missing or not a RecyclerView.
    activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.phone_area_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneAreaActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.mRecyclerView = null;
  }
}
