/*
 * Switches between phone and email password-recovery fragments in one container, driven by a
 * two-button RadioGroup. initData finds or creates both fragments, adding only the phone one.
 * onCheckedChanged hides one and shows the other in a new transaction. Because hiding does not
 * stop a fragment, it also calls their onStop, onStart and onResume by hand.
 */
package com.pritarel.airdoctor.ui.personal;

import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.personal.fragment.EmailGetPsdFragment;
import com.pritarel.airdoctor.ui.personal.fragment.PhoneGetPsdFragment;

/**
 * 忘记密码发送验证码
 *
 */
public class GetBackPasswordActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.regist__rgs)
    RadioGroup rgs;
    /**
     * Replaced by a new transaction on every switch; a committed transaction is not reused.
     */
    private FragmentTransaction ft;
    private PhoneGetPsdFragment phoneFragment;
    private EmailGetPsdFragment emailFragment;

    @Override
    public int getLayoutId() {
        // Called here before the layout id is returned, so it takes effect before the base class
        // inflates the layout.
        setContainFragment(true);
        return R.layout.activity_get_back_password;
    }

    @Override
    public void initData() {
        // Both fragments are created up front. Only the phone fragment is added at start. The
        // email fragment is added the first time its tab is chosen. After a recreation the
        // fragment manager has restored those it held, shown or hidden as they were: they are
        // used again, not added twice.
        FragmentManager fm = getSupportFragmentManager();
        phoneFragment = (PhoneGetPsdFragment) fm.findFragmentByTag("phone");

        emailFragment = (EmailGetPsdFragment) fm.findFragmentByTag("email");
        if (emailFragment == null) {
            emailFragment = new EmailGetPsdFragment();
        }
        if (phoneFragment == null) {
            phoneFragment = new PhoneGetPsdFragment();
            ft = fm.beginTransaction();
            ft.add(R.id.regist_select_container, phoneFragment, "phone");
            ft.commit();
            ft.show(phoneFragment);
        }

    }

    @Override
    public void initView() {
        // The gbp_form view is hidden from the start; only the fragment container is used.
        findViewById(R.id.gbp_form).setVisibility(View.GONE);
        rgs.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.regist_left_rb:
                ft = getSupportFragmentManager().beginTransaction();
                // Manually stops the email fragment because hide() alone leaves it started and
                // resumed.
                emailFragment.onStop();
                ft.hide(emailFragment);
                ft.show(phoneFragment);
                ft.commit();
                break;
            case R.id.regist_right_rb:
                ft = getSupportFragmentManager().beginTransaction();
                phoneFragment.onStop();
                ft.hide(phoneFragment);
                // An added email fragment is only restarted by hand; otherwise it is added with
                // tag "email" so initData can find it after recreation.
                if (emailFragment.isAdded()) {
                    emailFragment.onStart();
                    emailFragment.onResume();
                } else {
                    ft.add(R.id.regist_select_container, emailFragment, "email");
                }
                ft.show(emailFragment);
                ft.commit();
                break;
        }
    }
}
