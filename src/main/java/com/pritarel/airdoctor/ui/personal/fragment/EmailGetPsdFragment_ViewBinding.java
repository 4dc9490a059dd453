/*
 * Finds the five views by id in the given root, casts each to its field type and stores it in the
 * fragment. The two buttons also get debouncing click listeners that forward to onTestClick.
 * unbind nulls every field, detaches both listeners and throws IllegalStateException if it is
 * called a second time.
 */
package com.pritarel.airdoctor.ui.personal.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;

public class EmailGetPsdFragment_ViewBinding implements Unbinder {
  private EmailGetPsdFragment target;

  private View identifyingCodeButView;

  private View getpsdButView;

  @UiThread
  public EmailGetPsdFragment_ViewBinding(final EmailGetPsdFragment target, View source) {
    this.target = target;

    View view;
    target.emailCCtv = Utils.findRequiredViewAsType(source, R.id.getpsd_email_et, "field 'emailCCtv'", ClearAutoCompleteTextView.class);
    target.verCodeCCtv = Utils.findRequiredViewAsType(source, R.id.getpsd_identifying_code_et, "field 'verCodeCCtv'", ClearAutoCompleteTextView.class);
    // This one view serves both the getVerCodeTv field and the click method, so it is looked up
    // once and kept in identifyingCodeButView for unbind to detach.
    view = Utils.findRequiredView(source, R.id.getpsd_identifying_code_but, "field 'getVerCodeTv' and method 'onTestClick'");
    target.getVerCodeTv = Utils.castView(view, R.id.getpsd_identifying_code_but, "field 'getVerCodeTv'", Button.class);
    identifyingCodeButView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a rapid double tap reaches onTestClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTestClick(v);
      }
    });
    target.passWordCCtv = Utils.findRequiredViewAsType(source, R.id.getpsd_password_et, "field 'passWordCCtv'", ClearAutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.getpsd_but, "field 'getpsd_but' and method 'onTestClick'");
    target.getpsd_but = Utils.castView(view, R.id.getpsd_but, "field 'getpsd_but'", Button.class);
    getpsdButView = view;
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
    EmailGetPsdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled first, so a repeated unbind fails at the check above instead of
    // touching cleared fields.
    this.target = null;

    target.emailCCtv = null;
    target.verCodeCCtv = null;
    target.getVerCodeTv = null;
    target.passWordCCtv = null;
    target.getpsd_but = null;

    // Removing the listeners from the kept views stops later clicks from reaching the fragment
    // after its fields are null.
    identifyingCodeButView.setOnClickListener(null);
    identifyingCodeButView = null;
    getpsdButView.setOnClickListener(null);
    getpsdButView = null;
  }
}
