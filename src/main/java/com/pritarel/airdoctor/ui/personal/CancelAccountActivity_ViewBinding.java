/*
 * Binds CancelAccountActivity's three RelativeLayout fields by view id in the ButterKnife style.
 * By default the root view searched is the window's decor view. Each lookup fails with an
 * exception naming the field if the id is missing or has another type. unbind nulls the fields and
 * rejects a second call.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class CancelAccountActivity_ViewBinding implements Unbinder {

    private CancelAccountActivity target;

    @UiThread
    public CancelAccountActivity_ViewBinding(CancelAccountActivity target) {
        // Uses the whole window as the search root, so the layout must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CancelAccountActivity_ViewBinding(CancelAccountActivity target, View source) {
        this.target = target;

        target.cancelAccount = Utils.findRequiredViewAsType(source, R.id.rl_cancel_account, "field 'cancelAccount'", RelativeLayout.class);
        target.cancelAccountWarning = Utils.findRequiredViewAsType(source, R.id.rl_cancel_account_warning, "field 'cancelAccountWarning'", RelativeLayout.class);
        target.finalCancelAccount = Utils.findRequiredViewAsType(source, R.id.layout_cancel_account, "field 'finalCancelAccount'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CancelAccountActivity target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cancelAccount = null;
        target.cancelAccountWarning = null;
        target.finalCancelAccount = null;
    }
}
