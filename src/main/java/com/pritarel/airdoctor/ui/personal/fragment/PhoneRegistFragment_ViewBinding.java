/*
 * Connects the sign-up fragment's annotated fields to views in the inflated layout and sends
 * clicks on five views to its onTestClick. The constructor looks up every view as required and
 * casts the ones kept as fields. unbind must be called once to null the fragment's view fields and
 * detach the listeners; a second call throws.
 */
package com.pritarel.airdoctor.ui.personal.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;

public class PhoneRegistFragment_ViewBinding implements Unbinder {
    private PhoneRegistFragment target;

    /**
     * References kept only so unbind can remove their click listeners; the two agreement texts
     * have no field on the fragment.
     */
    private View areaGetView;
    private View registerView;
    private View verCodeView;

    private View serviceView;
    private View privacyView;

    @UiThread
    public PhoneRegistFragment_ViewBinding(final PhoneRegistFragment target, View source) {
        this.target = target;

        View view;
        target.areaTv = Utils.findRequiredViewAsType(source, R.id.register_area_tv, "field 'areaTv'", TextView.class);
        // findRequiredView throws if the id is missing from the layout, so every bound id must
        // exist in fragment_phone_regist.
        view = Utils.findRequiredView(source, R.id.register_area_tv_, "field 'areaGetTv' and method 'onTestClick'");
        target.areaGetTv = Utils.castView(view, R.id.register_area_tv_, "field 'areaGetTv'", Button.class);
        areaGetView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before they reach onTestClick, which
        // gives the code and register buttons some guard against double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestClick(v);
            }
        });
        target.phoneCCtv = Utils.findRequiredViewAsType(source, R.id.register_phone_et, "field 'phoneCCtv'", ClearAutoCompleteTextView.class);
        target.verCodeCCtv = Utils.findRequiredViewAsType(source, R.id.register_identifying_code_et, "field 'verCodeCCtv'", ClearAutoCompleteTextView.class);
        view = Utils.findRequiredView(source, R.id.register_identifying_code_but, "field 'getVerCodeTv' and method 'onTestClick'");
        target.getVerCodeTv = Utils.castView(view, R.id.register_identifying_code_but, "field 'getVerCodeTv'", Button.class);
        verCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestClick(v);
            }
        });
        target.passWordCCtv = Utils.findRequiredViewAsType(source, R.id.register_password_et, "field 'passWordCCtv'", ClearAutoCompleteTextView.class);
        view = Utils.findRequiredView(source, R.id.register_but, "field 'register_but' and method 'onTestClick'");
        target.register_but = Utils.castView(view, R.id.register_but, "field 'register_but'", Button.class);
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestClick(v);
            }
        });
        target.cbRegisterAgreement = Utils.findRequiredViewAsType(source, R.id.cb_register_agreement, "field 'cbRegisterAgreement'", AppCompatCheckBox.class);
        // The agreement links are bound only for clicks, so the description names just the method.
        view = Utils.findRequiredView(source, R.id.tv_login_agreement_service, "method 'onTestClick'");
        serviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_login_agreement_privacy, "method 'onTestClick'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PhoneRegistFragment target = this.target;
        // A null target marks a binding that has already been cleared, so a repeated unbind fails
        // loudly instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // After these are nulled, fragment code that still runs, such as timer callbacks or
        // delayed runnables, sees null views. This is why those callbacks check the views for
        // null.
        target.areaTv = null;
        target.areaGetTv = null;
        target.phoneCCtv = null;
        target.verCodeCCtv = null;
        target.getVerCodeTv = null;
        target.passWordCCtv = null;
        target.register_but = null;
        target.cbRegisterAgreement = null;

        // Clearing each listener stops the views from holding the old fragment through the
        // anonymous listener classes.
        areaGetView.setOnClickListener(null);
        areaGetView = null;
        verCodeView.setOnClickListener(null);
        verCodeView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        serviceView.setOnClickListener(null);
        serviceView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
    }
}
