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
    private PhoneRegistFragment pickFragment;
    private EmailRegistFragment myColorFragment;

    @Override
    public int getLayoutId() {
        setContainFragment(true);
       return R.layout.activity_regist;
    }


    @Override
    public void initData() {
        // After a recreation the fragment manager has restored the tabs it held, shown or hidden
        // as they were: they are used again, not added twice.
        pickFragment = (PhoneRegistFragment) getSupportFragmentManager().findFragmentByTag("phone");
        myColorFragment = (EmailRegistFragment) getSupportFragmentManager().findFragmentByTag("email");
        if (myColorFragment == null) {
            myColorFragment = new EmailRegistFragment();
        }
        if (pickFragment == null) {
            pickFragment = new PhoneRegistFragment();
            // 开启一个Fragment事务
            ft = getSupportFragmentManager().beginTransaction();
            // FragmentTransaction类的实例 调用add 方法, 第一个参数是放置Fragment的容器的ID, 第二个参数则是Fragment实例。
            ft.add(R.id.regist_select_container, pickFragment, "phone");
            // 提交一个事务，让FragmentTransaction 生效
            ft.commit();
            ft.show(pickFragment);
        }
    }

    @Override
    public void initView() {
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.regist_left_rb:
                ft = getSupportFragmentManager().beginTransaction();
                myColorFragment.onStop();
                ft.hide(myColorFragment);
                ft.show(pickFragment);
                ft.commit();
                break;
            case R.id.regist_right_rb:
                ft = getSupportFragmentManager().beginTransaction();
                pickFragment.onStop();
                ft.hide(pickFragment);
                if (myColorFragment.isAdded()) {
                    myColorFragment.onStart();
                    myColorFragment.onResume();
                } else {
                    ft.add(R.id.regist_select_container, myColorFragment, "email");
                }
                ft.show(myColorFragment);
                ft.commit();
                break;
            default:
                break;
        }
    }
}
