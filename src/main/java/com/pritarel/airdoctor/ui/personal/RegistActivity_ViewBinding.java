/*
 * Puts the activity's radio group, found by id in the decor view or in a given root, into the rgs
 * field, and unbind clears it again. The target is nulled on the first unbind, so a second unbind
 * throws IllegalStateException.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class RegistActivity_ViewBinding implements Unbinder {
  private RegistActivity target;

  @UiThread
  public RegistActivity_ViewBinding(RegistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistActivity_ViewBinding(RegistActivity target, View source) {
    this.target = target;

    target.rgs = Utils.findRequiredViewAsType(source, R.id.regist__rgs, "field 'rgs'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgs = null;
  }
}
