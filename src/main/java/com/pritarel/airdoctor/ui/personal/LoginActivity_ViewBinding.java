/*
 * Connects LoginActivity's four view fields to the layout and routes clicks on five views to its
 * onViewClick. The constructor does all lookups and listener setup, and unbind undoes them, once
 * only.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener; login_but is also held by the
   * activity field, the other four only here.
   */
  private View loginButView;

  private View registView;

  private View forgetPasswordView;

  private View serviceAgreementView;

  private View privacyAgreementView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so every id must be present somewhere in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text only names the field in that error.
    target.login_telnumber_et = Utils.findRequiredViewAsType(source, R.id.login_telnumber_et, "field 'login_telnumber_et'", ClearAutoCompleteTextView.class);
    target.login_password_et = Utils.findRequiredViewAsType(source, R.id.login_password_et, "field 'login_password_et'", ClearAutoCompleteTextView.class);
    // login_but is both a field and a click target, so the view is found once, cast for the field
    // and given the listener.
    view = Utils.findRequiredView(source, R.id.login_but, "field 'login_but' and method 'onViewClick'");
    target.login_but = Utils.castView(view, R.id.login_but, "field 'login_but'", Button.class);
    loginButView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.cbLoginAgreement = Utils.findRequiredViewAsType(source, R.id.cb_login_agreement, "field 'cbLoginAgreement'", AppCompatCheckBox.class);
    view = Utils.findRequiredView(source, R.id.login_regist_bt, "method 'onViewClick'");
    registView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forget_password_tv, "method 'onViewClick'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_agreement_service, "method 'onViewClick'");
    serviceAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_agreement_privacy, "method 'onViewClick'");
    privacyAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login_telnumber_et = null;
    target.login_password_et = null;
    target.login_but = null;
    target.cbLoginAgreement = null;

    // Removing the listeners drops the views' references to target, which each anonymous listener
    // captured.
    loginButView.setOnClickListener(null);
    loginButView = null;
    registView.setOnClickListener(null);
    registView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    serviceAgreementView.setOnClickListener(null);
    serviceAgreementView = null;
    privacyAgreementView.setOnClickListener(null);
    privacyAgreementView = null;
  }
}
