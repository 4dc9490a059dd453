/*
 * Binds ModifyPasswordActivity's two password fields and complete button from the layout and
 * routes clicks on that button to onTestClick; unbind clears them again and may run only once.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;

public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  private ModifyPasswordActivity target;

  private View completeButView;

  @UiThread
  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target) {
    // Looks up the views under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyPasswordActivity_ViewBinding(final ModifyPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mp_orig_passw_et = Utils.findRequiredViewAsType(source, R.id.mp_orig_passw_et, "field 'mp_orig_passw_et'", ClearAutoCompleteTextView.class);
    target.mp_new_passw_et = Utils.findRequiredViewAsType(source, R.id.mp_new_passw_et, "field 'mp_new_passw_et'", ClearAutoCompleteTextView.class);
    // The button is found once and serves as both the mps_complete_but field and the click target;
    // a missing id or wrong type makes the Utils lookup throw.
    view = Utils.findRequiredView(source, R.id.mps_complete_but, "field 'mps_complete_but' and method 'onTestClick'");
    target.mps_complete_but = Utils.castView(view, R.id.mps_complete_but, "field 'mps_complete_but'", Button.class);
    completeButView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTestClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    // A repeated unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mp_orig_passw_et = null;
    target.mp_new_passw_et = null;
    target.mps_complete_but = null;

    // Dropping the listener frees the view's reference to the captured target.
    completeButView.setOnClickListener(null);
    completeButView = null;
  }
}
