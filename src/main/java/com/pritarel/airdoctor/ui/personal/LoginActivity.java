/*
 * Runs the sign-in screen. initData refills the account field and, when the saved flag is "1", the
 * password. The login button and the done/Enter key on the password field both call login(), which
 * requires the agreement checkbox, locks the button for five seconds and copies the trimmed fields
 * into numb and passw. login(account, pwd) validates them, encrypts the password and posts the
 * request; a reply with return code 0 goes to loginSuccess, which stores the user data and
 * account, reports the sign-in to MobclickAgent and moves on to MainActivity. The remaining click
 * targets open registration, password recovery or a policy page in WebViewActivity.
 */
package com.pritarel.airdoctor.ui.personal;

import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.WebViewActivity;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * onViewClick picks the _CN or _EN page of each pair by AppUtils.isChineseLocale and passes it
     * to WebViewActivity under the "url" key.
     */
    private static final String WEB_URL_PRIVACY_CN = "https://docs.airapp.example/privacyPolicy_cn.html";
    private static final String WEB_URL_PRIVACY_EN = "https://docs.airapp.example/privacyPolicy_en.html";
    public static final String WEB_URL_SERVICE_AGREEMENT_CN = "https://docs.airapp.example/serviceAgreement_cn.html";
    public static final String WEB_URL_SERVICE_AGREEMENT_EN = "https://docs.airapp.example/serviceAgreement_en.html";

    /**
     * LoginActivity_ViewBinding fills these four fields and later sets them to null, so they are
     * null after unbind.
     */
    @BindView(R.id.login_telnumber_et)
    ClearAutoCompleteTextView login_telnumber_et;
    @BindView(R.id.login_password_et)
    ClearAutoCompleteTextView login_password_et;
    @BindView(R.id.login_but)
    Button login_but;
    @BindView(R.id.cb_login_agreement)
    AppCompatCheckBox cbLoginAgreement;

    /**
     * Set by login() before the request and read by loginSuccess when the reply arrives, to store
     * the remembered account.
     */
    private String numb, passw;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    protected boolean statusBarDarkFont() {
        return true;
    }

    @Override
    public void initData() {
        // The array is read by position: element 0 is the flag compared with "1", element 1 is the
        // account and element 2 is the password, in the order loginSuccess passes them to
        // saveLoginAccount.
        String[] userInfo = UserPrefs.getLoginInfo(this);
        login_telnumber_et.setText(userInfo[1]);
        // Flag "1" with a non-empty account restores the password; flag "1" with an empty account
        // leaves the field untouched; any other flag clears it.
        if ("1".equals(userInfo[0])) {
            if (!TextUtils.isEmpty(userInfo[1]))
                login_password_et.setText(userInfo[2]);
        } else {
            login_password_et.setText("");
        }
    }

    @Override
    public void initView() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        login_password_et.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME done action or an Enter key event; event is null for plain IME actions,
        // hence the check. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                // If no view has focus, getCurrentFocus() returns null, the exception is caught
                // below and login() is skipped for that key press.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                login();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @OnClick({R.id.login_regist_bt, R.id.login_forget_password_tv, R.id.login_but, R.id.tv_login_agreement_service, R.id.tv_login_agreement_privacy})
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.login_regist_bt://注册
                startActivity(RegistActivity.class);
                break;
            case R.id.login_forget_password_tv://忘记密码
                startActivity(GetBackPasswordActivity.class);
                break;
            case R.id.login_but://登录
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_login_agreement_privacy://隐私政策
                Bundle privacyPolicyBundle = new Bundle();
                privacyPolicyBundle.putString("title", getString(R.string.login_privacy_policy_title));
                privacyPolicyBundle.putString("url", AppUtils.isChineseLocale(this) ? WEB_URL_PRIVACY_CN : WEB_URL_PRIVACY_EN);
                startActivity(WebViewActivity.class, privacyPolicyBundle);
                break;
            case R.id.tv_login_agreement_service://服务协议
                Bundle serviceAgreementBundle = new Bundle();
                serviceAgreementBundle.putString("title", getString(R.string.setting_service_per));
                serviceAgreementBundle.putString("url", AppUtils.isChineseLocale(this) ? WEB_URL_SERVICE_AGREEMENT_CN : WEB_URL_SERVICE_AGREEMENT_EN);
                startActivity(WebViewActivity.class, serviceAgreementBundle);
                break;
        }
    }

    /**
     * 登录
     */
    private void login() throws Exception {
        if (!cbLoginAgreement.isChecked()) {
            getUiDelegate().toastShort(getString(R.string.please_agreement_read_agree));
            return;
        }
        // The button is locked before validation, so even an input error keeps it disabled until
        // the delayed runnable below frees it.
        if (null != login_but) {
            login_but.setClickable(false);
            login_but.setEnabled(false);
        }
        //防止用户一直点击
        getMessageHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != login_but) {
                    login_but.setClickable(true);
                    login_but.setEnabled(true);
                }
            }
        }, 5000L);
        numb = login_telnumber_et.getText().toString().trim();
        passw = login_password_et.getText().toString().trim();
        login(numb, passw);
    }

    private void login(String account, String pwd) {
        // Checks stop at the first failure, each with its own toast: empty account, an account
        // that is neither a valid phone nor a valid email, empty password, then
        // AppUtils.isValidUsername on the password.
        if (TextUtils.isEmpty(account)) {
            showToast(getString(R.string.please_input_mobile_phone_number));
            return;
        }
        if (!AppUtils.isValidPhone(account) && !AppUtils.isValidEmail(account)) {
            showToast(getString(R.string.account_is_not_correct));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(getString(R.string.please_input_password));
            return;
        }
        if (!AppUtils.isValidUsername(pwd)) {
            showToast(getString(R.string.please_check_pwd));
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // An account that passes isValidEmail sends "102"; anything else, which at this point must
        // be a valid phone, sends "101".
        String accountTyp = AppUtils.isValidEmail(account) ? "102" : "101";
        map.put("name", account);
        // If encryption throws, the error is printed and the request still goes out, without a
        // "pwd" entry.
        try {
            map.put("pwd", PasswordCipher.encrypt(pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("accountType", accountTyp);
        // bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed, so no
        // callback touches views after that.
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .login(map)
                .compose(RxSchedulers.<DataResponse<UserInfo.ResultBean>>singleSchedulers())
                .compose(this.<DataResponse<UserInfo.ResultBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<UserInfo.ResultBean>>(mActivity, true, "...") {

                    @Override
                    public void onSuccess(DataResponse<UserInfo.ResultBean> response) {
                        // Only return code 0 continues; other codes end here without a message
                        // from this method.
                        if (response.getRetCode() == 0) {
                            loginSuccess(true, response.getResult());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(getResources().getString(R.string.request_failure));
                    }
                });
    }

    //登录成功之后的操作
    private void loginSuccess(boolean isChecked, UserInfo.ResultBean resultBean) {
        // A null result ends the flow here, leaving the user on this screen.
        if (null != resultBean) {
            UserPrefs.saveUserInfo(this, resultBean);
            // The only caller passes true, so the account and password saved here, with flag "1",
            // are what initData shows next time.
            if (isChecked) {
                UserPrefs.saveLoginExtra(mContext, "");
                //如果记住密码就存起来
                UserPrefs.saveLoginAccount(mActivity, "1", numb, passw);
                UserPrefs.saveLastAccount(this, numb);
            } else {
                UserPrefs.saveLoginAccount(mActivity, "0", "", "");
            }
            // Reporting depends on the user type string: "1" sends only the user id, "2" sends "2"
            // and the id, "3" sends "3" and an empty id. Other types are not reported, but
            // navigation still happens.
            if ("1".equals(resultBean.getUserType())) {
                MobclickAgent.onProfileSignIn(resultBean.getUserId());
            } else if ("2".equals(resultBean.getUserType())) {
                MobclickAgent.onProfileSignIn("2", resultBean.getUserId());
            } else if ("3".equals(resultBean.getUserType())) {
                MobclickAgent.onProfileSignIn("3", "");
            }
            startActivityFinish(MainActivity.class);
        }
    }
}
