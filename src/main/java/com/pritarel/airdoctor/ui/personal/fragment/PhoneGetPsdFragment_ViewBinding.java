/*
 * Connects a PhoneGetPsdFragment to its inflated layout. The constructor finds seven required
 * views by id, casts them into the fragment's fields, and sends clicks on the area button, the
 * code button and the submit button to onTestClick. Those three clickable views are also held here
 * so unbind can remove their listeners. unbind may run only once; it nulls the fragment's view
 * fields, so the fragment's timer and delayed callbacks must check for null.
 */
package com.pritarel.airdoctor.ui.personal.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;

public class PhoneGetPsdFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value marks a finished binding.
   */
  private PhoneGetPsdFragment target;

  private View viewAreaGet;

  private View viewGetVerCode;

  private View viewGetPsd;

  @UiThread
  public PhoneGetPsdFragment_ViewBinding(final PhoneGetPsdFragment target, View source) {
    this.target = target;

    View view;
    target.areaTv = Utils.findRequiredViewAsType(source, R.id.getpsd_area_tv, "field 'areaTv'", TextView.class);
    // The same view object serves as both the areaGetTv field and a click source; castView throws
    // if it is not a Button.
    view = Utils.findRequiredView(source, R.id.getpsd__area_tv_, "field 'areaGetTv' and method 'onTestClick'");
    target.areaGetTv = Utils.castView(view, R.id.getpsd__area_tv_, "field 'areaGetTv'", Button.class);
    viewAreaGet = view;
    // Every clickable view forwards to the one onTestClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTestClick(v);
      }
    });
    target.phoneCCtv = Utils.findRequiredViewAsType(source, R.id.getpsd_phone_et, "field 'phoneCCtv'", ClearAutoCompleteTextView.class);
    target.verCodeCCtv = Utils.findRequiredViewAsType(source, R.id.getpsd_identifying_code_et, "field 'verCodeCCtv'", ClearAutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.getpsd_identifying_code_tv, "field 'getVerCodeTv' and method 'onTestClick'");
    target.getVerCodeTv = Utils.castView(view, R.id.getpsd_identifying_code_tv, "field 'getVerCodeTv'", Button.class);
    viewGetVerCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTestClick(v);
      }
    });
    target.passWordCCtv = Utils.findRequiredViewAsType(source, R.id.getpsd_password_et, "field 'passWordCCtv'", ClearAutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.getpsd_but, "field 'getpsd_but' and method 'onTestClick'");
    target.getpsd_but = Utils.castView(view, R.id.getpsd_but, "field 'getpsd_but'", Button.class);
    viewGetPsd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTestClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneGetPsdFragment target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.areaTv = null;
    target.areaGetTv = null;
    target.phoneCCtv = null;
    target.verCodeCCtv = null;
    target.getVerCodeTv = null;
    target.passWordCCtv = null;
    target.getpsd_but = null;

    // Detaching the listeners drops the views' references to listeners that capture the fragment.
    viewAreaGet.setOnClickListener(null);
    viewAreaGet = null;
    viewGetVerCode.setOnClickListener(null);
    viewGetVerCode = null;
    viewGetPsd.setOnClickListener(null);
    viewGetPsd = null;
  }
}
