/*
 * Resets a forgotten password by email in two steps. The code button checks the email, asks the
 * server to mail a code of type "1002", and on success runs a 60-second countdown that keeps the
 * button disabled and shows the seconds left. The submit button checks email, code and new
 * password, locks itself for five seconds and sends the recovery request, with the password
 * encrypted and the code only as a digest joined to it. A successful reply carrying a result is
 * saved as the signed-in user and replaces the host activity with MainActivity. Both send
 * callbacks use the timer built in initData.
 */
package com.pritarel.airdoctor.ui.personal.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.core.crypto.DigestHelper;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import android.os.CountDownTimer;
import com.pritarel.airdoctor.utils.RxSchedulers;
import com.pritarel.airdoctor.utils.ToastDialog;

import java.util.HashMap;
import java.util.Map;

public class EmailGetPsdFragment extends BaseFragment {


    @BindView(R.id.getpsd_email_et)
    ClearAutoCompleteTextView emailCCtv;
    @BindView(R.id.getpsd_identifying_code_et)
    ClearAutoCompleteTextView verCodeCCtv;
    @BindView(R.id.getpsd_identifying_code_but)
    Button getVerCodeTv;

    @BindView(R.id.getpsd_password_et)
    ClearAutoCompleteTextView passWordCCtv;

    @BindView(R.id.getpsd_but)
    Button getpsd_but;

    /**
     * getEmailCode and getPassBack fill these from the trimmed inputs; recoveryPassword gets them
     * as parameters.
     */
    private String email, verifyCode, pwd;

    private CountDownTimer mcountDownTimer;
    private long NOTICE_TIME = 2000;

    /**
     * Stops at the first failing check with a warning dialog; only a non-empty, valid email is
     * sent, along with the device language tag.
     */
    private void getEmailCode() {
        email = emailCCtv.getText().toString().trim();
        if (AppUtils.isEmpty(email)) {
            showToastDialog(getString(R.string.user_email_not_null), ToastDialog.Type.WARN);
            return;
        }
        if (!AppUtils.isValidEmail(email)) {
            showToastDialog(getString(R.string.user_email_hint), ToastDialog.Type.WARN);
            return;
        }
        sendVerificationCodeByEmail(email,"1002",AppUtils.getLanguageTag(mActivity));
    }

    private void getPassBack() {
        email = emailCCtv.getText().toString().trim();

        verifyCode = verCodeCCtv.getText().toString().trim();
        pwd = passWordCCtv.getText().toString().trim();

        // Checks run in this order: email present, email valid, code present, password present,
        // password accepted by isValidUsername. The first failure shows its warning and returns
        // before any button lock or request.
        if (AppUtils.isEmpty(email)) {
            showToastDialog(getString(R.string.user_email_not_null), ToastDialog.Type.WARN);
            return;
        }
        if (!AppUtils.isValidEmail(email)) {
            showToastDialog(getString(R.string.user_email_hint), ToastDialog.Type.WARN);
            return;
        }

        if (AppUtils.isEmpty(verifyCode)) {
            showToastDialog(getString(R.string.please_input_identifying_code), ToastDialog.Type.WARN);
            return;
        }
        if (AppUtils.isEmpty(pwd)) {
            showToastDialog(getString(R.string.please_input_password), ToastDialog.Type.WARN);//请输入密码
            return;
        }

        if (!AppUtils.isValidUsername(pwd)) {
            showToastDialog(getString(R.string.please_check_pwd), ToastDialog.Type.WARN);
            getMessageHandler().post(new Runnable() {
                @Override
                public void run() {
                    passWordCCtv.setText("");
                }
            });
            return;
        }
        // The button is disabled before the request and re-enabled by the runnable 5000 ms later,
        // whatever the reply. The null check covers a field already cleared by unbind when the
        // delay ends.
        getpsd_but.setClickable(false);
        getpsd_but.setEnabled(false);
        getMessageHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getpsd_but != null) {
                    getpsd_but.setClickable(true);
                    getpsd_but.setEnabled(true);
                }
            }
        }, 5000);
        recoveryPassword(email, verifyCode, pwd);
    }


    /**
     * The "email" entry is plain, "pwd" holds the PasswordCipher output, and "emailVerifyCode"
     * holds the DigestHelper digest of that encrypted password followed by the code. If either
     * step throws, the trace is printed and the request goes out with only "email".
     */
    private void recoveryPassword(String email, String verifyCode, String pwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        try {
            String password = PasswordCipher.encrypt(pwd);
            String psd = password + verifyCode;
            psd = DigestHelper.digest(psd);
            map.put("pwd", password);
            map.put("emailVerifyCode", psd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The subscription is disposed at the fragment's DESTROY event, so neither callback runs
        // on a destroyed fragment.
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .recoveryPassword(map)
                .compose(RxSchedulers.singleSchedulers())
                .compose(this.<DataResponse<UserInfo.ResultBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<UserInfo.ResultBean>>(mActivity, false) {
                    @Override
                    public void onSuccess(DataResponse<UserInfo.ResultBean> response) {
                        // A non-zero retCode or a null result changes nothing here; the button
                        // unlocks by itself after the delay.
                        if (response.getRetCode() == 0) {
                            UserInfo.ResultBean resultBean = response.getResult();
                            if (resultBean != null) {
                                UserPrefs.saveUserInfo(mActivity, resultBean);
                                // A stored first element of "0" is kept as "0", and anything else,
                                // including null, is saved as "1"; either way the new email and
                                // the entered password are stored with it.
                                String[] oldUser = UserPrefs.getLoginAccount(mActivity);
                                if ("0".equals(oldUser[0])) {
                                    UserPrefs.saveLoginAccount(mActivity, "0", email, pwd);
                                } else {
                                    UserPrefs.saveLoginAccount(mActivity, "1", email, pwd);
                                }
                                // Types "1", "2" and "3" each report the sign-in to the analytics
                                // agent in their own form; any other type is not reported.
                                if ("1".equals(resultBean.getUserType())) {
                                    MobclickAgent.onProfileSignIn(resultBean.getUserId());
                                } else if ("2".equals(resultBean.getUserType())) {
                                    MobclickAgent.onProfileSignIn("2", resultBean.getUserId());
                                } else if ("3".equals(resultBean.getUserType())) {
                                    MobclickAgent.onProfileSignIn("3", "");
                                }
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                mActivity.finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    //发送邮箱验证码
    private void sendVerificationCodeByEmail(String email, String verCodeType, String lang) {
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .sendVerificationCodeByEmail(email, verCodeType, lang)
                .compose(RxSchedulers.singleSchedulers())
                .compose(this.<DataResponse>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse>(mActivity, true, "...") {
                    @Override
                    public void onSuccess(DataResponse response) {

                        // Only retCode 0 starts the countdown and disables the button; onTick then
                        // relabels it every second until onFinish enables it again.
                        if (response.getRetCode() == 0) {
                            showToast(getResources().getString(R.string.email_ver_send_success));
                            mcountDownTimer.start();
                            getVerCodeTv.setEnabled(false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(getResources().getString(R.string.ver_send_fail));
                        // Calling onFinish directly only restores the label and enables the
                        // button; it does not start or stop the timer.
                        mcountDownTimer.onFinish();
                    }
                });

    }

    @Override
    public void initData() {
        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left, so 42500
        // ms shows "42" followed by the re-get text. Both callbacks return early once unbind has
        // cleared the button field.
        mcountDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onFinish() {
                if (getVerCodeTv == null)
                    return;
                getVerCodeTv.setText(getString(R.string.get_verification_code));
                getVerCodeTv.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (getVerCodeTv == null)
                    return;
                getVerCodeTv.setText(millisUntilFinished / 1000 + getString(R.string.reget_verification_code));
            }
        };
    }

    @Override
    public void initView() {
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_email_get_psd;
    }


    /**
     * Clicks come through the debouncing listeners set in the view binding; each of the two ids
     * starts one flow.
     */
    @OnClick({R.id.getpsd_identifying_code_but, R.id.getpsd_but})
    protected void onTestClick(View view) {
        switch (view.getId()) {
            case R.id.getpsd_identifying_code_but: {
                getEmailCode();
            }
            break;
            case R.id.getpsd_but: {
                getPassBack();
            }
            break;
            default:
        }
    }


}
