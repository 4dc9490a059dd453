/*
 * Binds GetBackPasswordActivity's RadioGroup field by id, searching the decor view by default. A
 * missing or mistyped view throws an exception naming the field. unbind nulls the field and throws
 * if called twice.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class GetBackPasswordActivity_ViewBinding implements Unbinder {

    private GetBackPasswordActivity target;

    @UiThread
    public GetBackPasswordActivity_ViewBinding(GetBackPasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GetBackPasswordActivity_ViewBinding(GetBackPasswordActivity target, View source) {
        this.target = target;

        target.rgs = Utils.findRequiredViewAsType(source, R.id.regist__rgs, "field 'rgs'", RadioGroup.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GetBackPasswordActivity target = this.target;
        // A null target means unbind already ran; a second call is an error rather than a silent
        // no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.rgs = null;
    }
}
