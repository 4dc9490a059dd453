/*
 * Binds IdInfoActivity's five TextViews and wires four clickable rows to its onTestClick in the
 * ButterKnife style. The default search root is the decor view. Each lookup throws an exception
 * naming the field or method if the view is missing, and TextView lookups also check the type.
 * Each row view is kept in a field so unbind can remove its listener after nulling the activity's
 * fields.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;

public class IdInfoActivity_ViewBinding implements Unbinder {
    private IdInfoActivity target;

    /**
     * These keep the clicked views so unbind can detach their listeners.
     */
    private View userNameView;
    private View userPhoneView;
    private View userEmailView;
    private View cancelAccountView;

    @UiThread
    public IdInfoActivity_ViewBinding(IdInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IdInfoActivity_ViewBinding(final IdInfoActivity target, View source) {
        this.target = target;

        // Reused for each clickable row, then copied into that row's own field.
        View view;
        target.id_info_user_name_tv = Utils.findRequiredViewAsType(source, R.id.id_info_user_name_tv, "field 'id_info_user_name_tv'", TextView.class);
        target.id_info_user_phone_tv = Utils.findRequiredViewAsType(source, R.id.id_info_user_phone_tv, "field 'id_info_user_phone_tv'", TextView.class);
        target.id_info_user_phone_tv_set = Utils.findRequiredViewAsType(source, R.id.id_info_user_phone_tv_set, "field 'id_info_user_phone_tv_set'", TextView.class);
        target.id_info_user_email_tv = Utils.findRequiredViewAsType(source, R.id.id_info_user_email_tv, "field 'id_info_user_email_tv'", TextView.class);
        target.id_info_user_email_tv_set = Utils.findRequiredViewAsType(source, R.id.id_info_user_email_tv_set, "field 'id_info_user_email_tv_set'", TextView.class);
        // The string names the target method, for the error message if the id is missing.
        view = Utils.findRequiredView(source, R.id.id_info_user_name, "method 'onTestClick'");
        userNameView = view;
        // DebouncingOnClickListener drops rapid repeat clicks across all bound views, so a double
        // tap starts only one edit screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTestClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_info_user_phone, "method 'onTestClick'");
        userPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTestClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_info_user_email, "method 'onTestClick'");
        userEmailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTestClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_cancel_account, "method 'onTestClick'");
        cancelAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTestClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        IdInfoActivity target = this.target;
        // A null target marks bindings already cleared; a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.id_info_user_name_tv = null;
        target.id_info_user_phone_tv = null;
        target.id_info_user_phone_tv_set = null;
        target.id_info_user_email_tv = null;
        target.id_info_user_email_tv_set = null;

        // Removing the listener drops the anonymous class's reference to the activity.
        userNameView.setOnClickListener(null);
        userNameView = null;
        userPhoneView.setOnClickListener(null);
        userPhoneView = null;
        userEmailView.setOnClickListener(null);
        userEmailView = null;
        cancelAccountView.setOnClickListener(null);
        cancelAccountView = null;
    }
}
