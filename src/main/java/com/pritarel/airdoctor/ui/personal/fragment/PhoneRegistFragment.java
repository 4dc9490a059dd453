/*
 * Drives a phone-number sign-up screen: the area button opens a country picker whose choice comes
 * back as a string EventBus event, the code button checks the number and requests an SMS code, and
 * the register button checks every field and the agreement box before posting the account. Both
 * network calls build a parameter map with a digest signature, run through RxSchedulers and are
 * dropped when the fragment is destroyed. A 60-second CountDownTimer built in initData locks the
 * code button after a send succeeds. A successful registration stores the returned user and login
 * account, signs the profile into MobclickAgent and opens MainActivity.
 */
package com.pritarel.airdoctor.ui.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.core.crypto.DigestHelper;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.WebViewActivity;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.ui.personal.PhoneAreaActivity;
import com.pritarel.airdoctor.utils.ToastDialog;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import android.os.CountDownTimer;
import com.pritarel.airdoctor.utils.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机注册
 */
public class PhoneRegistFragment extends BaseFragment {

    @BindView(R.id.register_area_tv)
    TextView areaTv;
    @BindView(R.id.register_area_tv_)
    Button areaGetTv;
    @BindView(R.id.register_phone_et)
    ClearAutoCompleteTextView phoneCCtv;
    @BindView(R.id.register_identifying_code_et)
    ClearAutoCompleteTextView verCodeCCtv;
    @BindView(R.id.register_identifying_code_but)
    Button getVerCodeTv;
    @BindView(R.id.register_password_et)
    ClearAutoCompleteTextView passWordCCtv;
    @BindView(R.id.register_but)
    Button register_but;
    @BindView(R.id.cb_register_agreement)
    AppCompatCheckBox cbRegisterAgreement;

    /**
     * 手机号
     */
    private String mobile;
    /**
     * 手机归属地
     */
    private String countryCode;
    /**
     * 验证码
     */
    private String verifyCode;
    /**
     * 密码
     */
    private String pwd;
    private long NOTICE_TIME = 2000;
    /**
     * 获取手机验证码倒计时
     */
    private CountDownTimer mcountDownTimer;

    @Override
    public void initData() {
        // Counts 60 seconds in 1-second ticks and is only started after the server accepts a code
        // request. It is built here rather than per request, so later calls to start, cancel or
        // onFinish all act on this one instance.
        mcountDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The binding nulls the view fields on unbind while the timer can still be
                // running, so ticks and the finish call that arrive after the view is gone are
                // skipped.
                if (getVerCodeTv == null) return;
                // Shows whole seconds left before the resource text, e.g. 45000 ms left gives "45"
                // followed by the reget label.
                getVerCodeTv.setText(millisUntilFinished / 1000 + getString(R.string.reget_verification_code));
            }

            @Override
            public void onFinish() {
                if (getVerCodeTv == null) return;
                // Restores the label and re-enables the button, whether the countdown ran out or
                // this is called directly to reset it.
                getVerCodeTv.setText(getString(R.string.get_verification_code));
                getVerCodeTv.setEnabled(true);
            }

        };
    }

    @Override
    public void initView() {
        // Registering here is paired with the unregister in onDestroy, so area-picker events reach
        // onEventMainThread for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_regist;
    }

    /**
     * 获取手机验证码
     */
    private void getMobileCode() {
        // The area text is read even though the request only needs the number; an empty area is
        // later left out of the request map.
        countryCode = areaTv.getText().toString().trim();
        mobile = phoneCCtv.getText().toString().trim();
        //手机号为空
        if (AppUtils.isEmpty(mobile)) {
            showToastDialog(getString(R.string.user_phone_not_null), ToastDialog.Type.WARN);
            return;
        }
        //判断手机号是否合法
        if (!AppUtils.isPhoneValid(mobile)) {
            showToastDialog(getString(R.string.user_phone_hint), ToastDialog.Type.WARN);
            return;
        } else {
            // The scene and mode literals are passed through unchanged as request parameters.
            sendVerificationCodeByMobile(countryCode, mobile, "1001", "1");
        }
    }

    /**
     * 注册
     */
    private void regiset() {
        // Fields are reread from the views on each click, and the checks below run in order and
        // stop at the first failure, so only one warning is shown at a time.
        countryCode = areaTv.getText().toString().trim();
        mobile = phoneCCtv.getText().toString().trim();
        verifyCode = verCodeCCtv.getText().toString().trim();
        pwd = passWordCCtv.getText().toString().trim();
        //手机号为空
        if (AppUtils.isEmpty(mobile)) {
            showToastDialog(getString(R.string.user_phone_not_null), ToastDialog.Type.WARN);
            return;
        }
        //判断手机号是否合法
        if (!AppUtils.isPhoneValid(mobile)) {
            showToastDialog(getString(R.string.user_phone_hint), ToastDialog.Type.WARN);
            return;
        }
        //验证码为空
        if (AppUtils.isEmpty(verifyCode)) {
            showToastDialog(getString(R.string.please_input_identifying_code), ToastDialog.Type.WARN);
            return;
        }
        //密码为空
        if (AppUtils.isEmpty(pwd)) {
            showToastDialog(getString(R.string.please_input_password), ToastDialog.Type.WARN);
            return;
        } else if (!AppUtils.isPasswordValid(pwd)) {
            showToastDialog(getString(R.string.please_check_pwd), ToastDialog.Type.WARN);
            //清空密码输入框
            getMessageHandler().post(new Runnable() {
                @Override
                public void run() {
                    passWordCCtv.setText("");
                }
            });
            return;
        }
        //判断是否同意服务协议
        if (!cbRegisterAgreement.isChecked()) {
            getUiDelegate().toastShort(getString(R.string.please_agreement_read_agree));
            return;
        }
        //三秒后恢复注册按钮可点击
        getMessageHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (register_but != null) {
                    register_but.setClickable(true);
                    register_but.setEnabled(true);
                }
            }
        }, 3000L);
        register(countryCode, mobile, verifyCode, pwd);
    }

    /**
     * 发送手机验证码
     *
     * @param countryCode 区号
     * @param mobile      电话号码
     * @param scene       场景
     * @param mode        短信模式
     */
    private void sendVerificationCodeByMobile(String countryCode, final String mobile, String scene, String mode) {
        Map<String, Object> map = new HashMap<>();
        // An empty area code is left out here, while register always sends countryCode.
        if (!TextUtils.isEmpty(countryCode)) {
            map.put("countryCode", countryCode);
        }
        map.put("mobile", mobile);
        map.put("scene", scene);
        map.put("language", AppUtils.getLanguage(mContext));
        map.put("mode", mode);
        String timestamp = AppUtils.getTimestamp();
        map.put("timestamp", timestamp);
        // The signature is the digest of the timestamp followed by the mobile, e.g. timestamp "T"
        // and mobile "M" are digested as "TM", so both values must match what goes into the map.
        String signature = DigestHelper.digest(timestamp.concat(mobile));
        map.put("signature", signature);
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .sendVerificationCodeBySms(map)
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse>(mActivity, true, "...") {
                    @Override
                    public void onSuccess(DataResponse response) {
                        // Any retCode other than 0 does nothing here: no toast, no countdown, and
                        // the button stays enabled.
                        if (response.getRetCode() == 0) {
                            showToast(getResources().getString(R.string.ems_ver_send_success));
                            // Starts the countdown and disables the button so no second code can
                            // be requested until onFinish re-enables it.
                            mcountDownTimer.start();
                            getVerCodeTv.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(getResources().getString(R.string.ver_send_fail));
                        // Calls onFinish directly without starting the timer, just to reset the
                        // button label and enable it.
                        mcountDownTimer.onFinish();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must balance the register call in initView, or EventBus would keep a reference to the
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        switch (event) {
            // Only this exact string is handled. The picker's choice is not carried by the event,
            // so the code is read back from UserPrefs.
            case "com.pritarel.lexie.activity.PhoneAreaActivity.countrycodeselected":
                String countryCode = UserPrefs.getCountryCode(mActivity);
                areaTv.setText(countryCode);
                break;
            default:
                break;
        }
    }

    /**
     * One handler serves all five bound views and branches on the clicked view's id. The binding
     * class wires each id to this method.
     */
    @OnClick({R.id.register_identifying_code_but, R.id.register_area_tv_, R.id.register_but,
            R.id.tv_login_agreement_service, R.id.tv_login_agreement_privacy})
    protected void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.register_area_tv_:
                mActivity.startActivity(new Intent(getActivity(), PhoneAreaActivity.class));
                break;
            case R.id.register_identifying_code_but:
                getMobileCode();
                break;
            case R.id.register_but:
                regiset();
                break;
            case R.id.tv_login_agreement_service: {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.setting_service_per));
                // The agreement page is chosen by AppUtils.isChinese, and the title and url are
                // handed to WebViewActivity in the bundle.
                bundle.putString("url", (AppUtils.isChinese(mActivity))
                        ? "https://docs.example/app/serviceAgreement_cn.html"
                        : "https://docs.example/app/serviceAgreement_en.html");
                startActivity(WebViewActivity.class, bundle);
            }
            break;
            case R.id.tv_login_agreement_privacy: {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.login_privacy_policy_title));
                bundle.putString("url", (AppUtils.isChinese(mActivity))
                        ? "https://docs.example/app/privacyPolicy_cn.html"
                        : "https://docs.example/app/privacyPolicy_en.html");
                startActivity(WebViewActivity.class, bundle);
            }
            break;
            default:
                break;
        }
    }


    /**
     * 注册
     *
     * @param countryCode 区号
     * @param phone       手机号
     * @param verifyCode  验证码
     * @param pwd         密码
     */
    private void register(String countryCode, final String phone, String verifyCode, final String pwd) {
        Map<String, Object> map = new HashMap<>();
        // countryCode is always put here, even when empty, unlike the code request.
        map.put("countryCode", countryCode);
        try {
            // The password is sent encrypted, and mobileVerifyCode carries not the raw SMS code
            // but the digest of the encrypted password followed by the code.
            String epwd = PasswordCipher.encrypt(pwd);
            String sig = DigestHelper.digest(epwd + verifyCode);
            map.put("pwd", epwd);
            // A China-region device or an area code of exactly "86" sends the bare number;
            // otherwise the area code is prefixed with a dash, e.g. area "44" and phone "7700"
            // give "44-7700".
            if (AppUtils.isChinaRegion(mActivity) || countryCode.equals("86"))
                map.put("mobile", phone);
            else
                map.put("mobile", countryCode + "-" + phone);
            map.put("mobileVerifyCode", sig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .register(map)
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<UserInfo.ResultBean>>(mActivity, false) {
                    @Override
                    public void onSuccess(DataResponse<UserInfo.ResultBean> response) {
                        if (response.getRetCode() == 0) {
                            // Cancelling stops further ticks, and onFinish then resets the label
                            // and re-enables the button at once.
                            mcountDownTimer.cancel();
                            mcountDownTimer.onFinish();
                            getVerCodeTv.setEnabled(true);
                            UserInfo.ResultBean resultBean = response.getResult();
                            if (resultBean != null) {
                                UserPrefs.saveUserInfo(mActivity, resultBean);
                                // Keeps the flag "0" if the stored login account already has it;
                                // any other stored value is replaced by "1". The number and the
                                // plain password are stored with it.
                                if ("0".equals(UserPrefs.getLoginAccount(mActivity)[0])) {
                                    UserPrefs.saveLoginAccount(mActivity, "0", mobile, pwd);
                                } else {
                                    UserPrefs.saveLoginAccount(mActivity, "1", mobile, pwd);
                                }
                                // User types "1", "2" and "3" each sign in the analytics profile
                                // in a different form; any other type skips the sign-in.
                                String type = resultBean.getUserType();
                                if ("1".equals(type)) {
                                    MobclickAgent.onProfileSignIn(resultBean.getUserId());
                                } else if ("2".equals(type)) {
                                    MobclickAgent.onProfileSignIn("2", resultBean.getUserId());
                                } else if ("3".equals(type)) {
                                    MobclickAgent.onProfileSignIn("3", "");
                                }
                                showToast(getResources().getString(R.string.num_regist_success));
                                // Navigation and finishing the activity happen only when the
                                // result bean is non-null; a retCode of 0 with no result leaves
                                // the screen open.
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                mActivity.finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(getResources().getString(R.string.num_regist_fail));
                    }
                });
    }

}
