/*
 * Switches a registration screen between a phone fragment and an email fragment that share one
 * container, driven by a radio group. initData recovers or creates both fragments and adds only
 * the phone one at first. initView makes the activity the group's listener. Each checked change
 * builds a new transaction that hides one fragment and shows the other, and the email fragment is
 * added, under the tag "email", the first time it is selected.
 */
package com.pritarel.airdoctor.ui.personal;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.personal.fragment.EmailRegistFragment;
import com.pritarel.airdoctor.ui.personal.fragment.PhoneRegistFragment;

public class RegistActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    @BindView(R.id.regist__rgs)
    RadioGroup rgs;

    private FragmentTransaction ft;
    private PhoneRegistFragment phoneFragment;
    private EmailRegistFragment emailFragment;

    @Override
    public int getLayoutId() {
        setContainFragment(true);
       return R.layout.activity_regist;
    }


    @Override
    public void initData() {
        // After a recreation the fragment manager has restored the tabs it held, shown or hidden
        // as they were: they are used again, not added twice.
        phoneFragment = (PhoneRegistFragment) getSupportFragmentManager().findFragmentByTag("phone");
        emailFragment = (EmailRegistFragment) getSupportFragmentManager().findFragmentByTag("email");
        // Created here but not added yet; the right tab adds it the first time it is checked.
        if (emailFragment == null) {
            emailFragment = new EmailRegistFragment();
        }
        // A new phone fragment is added only when none was restored, so a recreated activity still
        // holds a single phone tab.
        if (phoneFragment == null) {
            phoneFragment = new PhoneRegistFragment();
            // 开启一个Fragment事务
            ft = getSupportFragmentManager().beginTransaction();
            // FragmentTransaction类的实例 调用add 方法, 第一个参数是放置Fragment的容器的ID, 第二个参数则是Fragment实例。
            ft.add(R.id.regist_select_container, phoneFragment, "phone");
            // 提交一个事务，让FragmentTransaction 生效
            ft.commit();
            ft.show(phoneFragment);
        }
    }

    @Override
    public void initView() {
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Left tab: hide the email tab and show the phone tab, which initData has already
            // added.
            case R.id.regist_left_rb:
                ft = getSupportFragmentManager().beginTransaction();
                // hide and show leave a fragment's lifecycle state unchanged, so the outgoing
                // tab's onStop here, and the email tab's onStart and onResume on the right tab,
                // are called directly.
                emailFragment.onStop();
                ft.hide(emailFragment);
                ft.show(phoneFragment);
                ft.commit();
                break;
            case R.id.regist_right_rb:
                ft = getSupportFragmentManager().beginTransaction();
                phoneFragment.onStop();
                ft.hide(phoneFragment);
                // isAdded is false only on the first selection; adding under the "email" tag lets
                // initData find this fragment after recreation.
                if (emailFragment.isAdded()) {
                    emailFragment.onStart();
                    emailFragment.onResume();
                } else {
                    ft.add(R.id.regist_select_container, emailFragment, "email");
                }
                ft.show(emailFragment);
                ft.commit();
                break;
            default:
                break;
        }
    }
}
