/*
 * Binds ModifyUserNameActivity's views. The constructor looks up each view by id in the given
 * root, which defaults to the window's decor view, and stores it in the activity's fields. It also
 * attaches click listeners to the area button and the code button, and both listeners call
 * onTestClick. unbind nulls every field and removes both listeners; it must run only once.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;

public class ModifyUserNameActivity_ViewBinding implements Unbinder {
  private ModifyUserNameActivity activity;

  /**
   * The two clickable views are kept here so that unbind can remove their listeners after the
   * activity fields are cleared.
   */
  private View areaGetView;

  private View getVeryCodeView;

  @UiThread
  public ModifyUserNameActivity_ViewBinding(ModifyUserNameActivity activity) {
    // Uses the whole window as the search root, so the layout must already be set before binding.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ModifyUserNameActivity_ViewBinding(final ModifyUserNameActivity activity, View source) {
    this.activity = activity;
    View view;
    // A missing id, or a view of another type, raises an exception whose message names the field
    // given in the string.
    activity.modify_user_name_phonearea_lay = Utils.findRequiredViewAsType(source, R.id.modify_user_name_phonearea_lay, "field 'modify_user_name_phonearea_lay'", LinearLayout.class);
    activity.areaTv = Utils.findRequiredViewAsType(source, R.id.modify_user_name_area_tv, "field 'areaTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.modify_user_name_area_tv_, "field 'areaGetTv' and method 'onTestClick'");
    activity.areaGetTv = Utils.castView(view, R.id.modify_user_name_area_tv_, "field 'areaGetTv'", Button.class);
    areaGetView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // finished dispatching, then forwards the view so onTestClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onTestClick(p0);
      }
    });
    activity.modify_user_name_phone_lay = Utils.findRequiredViewAsType(source, R.id.modify_user_name_phone_lay, "field 'modify_user_name_phone_lay'", LinearLayout.class);
    activity.modify_user_name_phone_et = Utils.findRequiredViewAsType(source, R.id.modify_user_name_phone_et, "field 'modify_user_name_phone_et'", ClearAutoCompleteTextView.class);
    activity.modify_user_name_email_lay = Utils.findRequiredViewAsType(source, R.id.modify_user_name_email_lay, "field 'modify_user_name_email_lay'", LinearLayout.class);
    activity.modify_user_name_email_et = Utils.findRequiredViewAsType(source, R.id.modify_user_name_email_et, "field 'modify_user_name_email_et'", ClearAutoCompleteTextView.class);
    activity.modify_user_name_verycode_lay = Utils.findRequiredViewAsType(source, R.id.modify_user_name_verycode_lay, "field 'modify_user_name_verycode_lay'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.modify_user_name_getverycode_bt, "field 'modify_user_name_getverycode_bt' and method 'onTestClick'");
    activity.modify_user_name_getverycode_bt = Utils.castView(view, R.id.modify_user_name_getverycode_bt, "field 'modify_user_name_getverycode_bt'", Button.class);
    getVeryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onTestClick(p0);
      }
    });
    activity.modify_user_name_verycode_et = Utils.findRequiredViewAsType(source, R.id.modify_user_name_verycode_et, "field 'modify_user_name_verycode_et'", ClearAutoCompleteTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyUserNameActivity activity = this.activity;
    // A second unbind finds activity already null and throws.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    // Nulling these fields is what the countdown timer's null checks rely on when ticks arrive
    // after unbind.
    activity.modify_user_name_phonearea_lay = null;
    activity.areaTv = null;
    activity.areaGetTv = null;
    activity.modify_user_name_phone_lay = null;
    activity.modify_user_name_phone_et = null;
    activity.modify_user_name_email_lay = null;
    activity.modify_user_name_email_et = null;
    activity.modify_user_name_verycode_lay = null;
    activity.modify_user_name_getverycode_bt = null;
    activity.modify_user_name_verycode_et = null;
    areaGetView.setOnClickListener(null);
    areaGetView = null;
    getVeryCodeView.setOnClickListener(null);
    getVeryCodeView = null;
  }
}
