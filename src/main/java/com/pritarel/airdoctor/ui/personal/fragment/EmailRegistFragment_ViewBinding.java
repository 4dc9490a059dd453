/*
 * Wires an EmailRegistFragment to its inflated layout. The constructor looks up each required view
 * by id, casts it into the fragment's fields, and routes clicks on the verification-code button,
 * the register button and the two agreement texts to the fragment's onTestClick. Each view that
 * gets a click listener is also kept in a field here so unbind can detach that listener. unbind
 * may run only once after construction; it clears the fragment's view fields and the listeners.
 */
package com.pritarel.airdoctor.ui.personal.fragment;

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

public class EmailRegistFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how a second unbind call is
   * detected.
   */
  private EmailRegistFragment target;

  private View viewGetVerCode;

  private View viewRegister;

  private View viewAgreementService;

  private View viewAgreementPrivacy;

  @UiThread
  public EmailRegistFragment_ViewBinding(final EmailRegistFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws if the id is missing from source or the view is not of
    // the given class, so a layout change that drops or retypes a view fails here at bind time
    // rather than later.
    target.emailCCtv = Utils.findRequiredViewAsType(source, R.id.register_email_et, "field 'emailCCtv'", ClearAutoCompleteTextView.class);
    target.verCodeCCtv = Utils.findRequiredViewAsType(source, R.id.register_identifying_code_et, "field 'verCodeCCtv'", ClearAutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.register_identifying_code_tv, "field 'getVerCodeTv' and method 'onTestClick'");
    target.getVerCodeTv = Utils.castView(view, R.id.register_identifying_code_tv, "field 'getVerCodeTv'", Button.class);
    viewGetVerCode = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // debounced, so a quick double tap reaches onTestClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTestClick(v);
      }
    });
    target.passWordCCtv = Utils.findRequiredViewAsType(source, R.id.register_password_et, "field 'passWordCCtv'", ClearAutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.register_but, "field 'register_but' and method 'onTestClick'");
    target.register_but = Utils.castView(view, R.id.register_but, "field 'register_but'", Button.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTestClick(v);
      }
    });
    target.cbRegisterAgreement = Utils.findRequiredViewAsType(source, R.id.cb_register_agreement, "field 'cbRegisterAgreement'", AppCompatCheckBox.class);
    // The agreement texts are bound only for clicks and no fragment field receives them, so this
    // binding holds the only reference that unbind uses.
    view = Utils.findRequiredView(source, R.id.tv_login_agreement_service, "method 'onTestClick'");
    viewAgreementService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTestClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_agreement_privacy, "method 'onTestClick'");
    viewAgreementPrivacy = view;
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
    EmailRegistFragment target = this.target;
    // Calling unbind twice throws here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailCCtv = null;
    target.verCodeCCtv = null;
    target.getVerCodeTv = null;
    target.passWordCCtv = null;
    target.register_but = null;
    target.cbRegisterAgreement = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // captures the fragment.
    viewGetVerCode.setOnClickListener(null);
    viewGetVerCode = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewAgreementService.setOnClickListener(null);
    viewAgreementService = null;
    viewAgreementPrivacy.setOnClickListener(null);
    viewAgreementPrivacy = null;
  }
}
