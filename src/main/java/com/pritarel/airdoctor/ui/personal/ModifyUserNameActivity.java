/*
 * Lets the user change the phone number (nameType "101") or e-mail (nameType "102") bound to the
 * account; the intent supplies the type and a value to prefill. The code button reads the field
 * and asks the server through queryAccountStatus whether the value is free. Once it is free, the
 * button sends an SMS or e-mail code and starts a one-minute countdown on itself. Save, in
 * onRightClick, checks the inputs and the shared canReg flag, then posts the new value with a
 * digest of the encrypted stored password and the code. On success it stores the returned token
 * and the new value and finishes. The area code comes from PhoneAreaActivity, which saves the
 * chosen code and posts an EventBus string that this screen handles.
 */
package com.pritarel.airdoctor.ui.personal;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.core.crypto.DigestHelper;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import android.os.CountDownTimer;
import com.pritarel.airdoctor.utils.RxSchedulers;
import com.pritarel.airdoctor.utils.ToastDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改个人基本资料界面
 */
public class ModifyUserNameActivity extends BaseActivity {
    /**
     * The binding class fills these rows and fields. initView shows either the phone rows (area,
     * number, code) or the e-mail rows (address, code), depending on nameType.
     */
    @BindView(R.id.modify_user_name_phonearea_lay)
    LinearLayout modify_user_name_phonearea_lay;//区号
    @BindView(R.id.modify_user_name_area_tv)
    TextView areaTv;
    /**
     * Opens PhoneAreaActivity through onTestClick; the code picked there ends up in areaTv.
     */
    @BindView(R.id.modify_user_name_area_tv_)
    Button areaGetTv;
    @BindView(R.id.modify_user_name_phone_lay)
    LinearLayout modify_user_name_phone_lay;//联系方式
    @BindView(R.id.modify_user_name_phone_et)
    ClearAutoCompleteTextView modify_user_name_phone_et;
    @BindView(R.id.modify_user_name_email_lay)
    LinearLayout modify_user_name_email_lay;//联系方式
    @BindView(R.id.modify_user_name_email_et)
    ClearAutoCompleteTextView modify_user_name_email_et;
    @BindView(R.id.modify_user_name_verycode_lay)
    LinearLayout modify_user_name_verycode_lay;//验证码
    /**
     * Disabled while the countdown runs; the timer's onFinish enables it again.
     */
    @BindView(R.id.modify_user_name_getverycode_bt)
    Button modify_user_name_getverycode_bt;
    @BindView(R.id.modify_user_name_verycode_et)
    ClearAutoCompleteTextView modify_user_name_verycode_et;
    /**
     * Set by getPhone from areaTv and sent with both the SMS request and the account update.
     */
    private String countryCode;
    /**
     * name starts as the intent's "name" extra. Each getPhone or getEmail call replaces it with
     * the trimmed field text, and the update request and the saved value use that text.
     */
    private String name, verifyCode;// name是上一层带来的值
    /**
     * Read from the intent. Any non-null value other than "101" or "102" makes the code button and
     * save do nothing.
     */
    private String nameType;
    private String[] resultBean;
    /**
     * Created in initData and started only after a send request returns retCode 0.
     */
    private CountDownTimer mcountDownTimer;
    /**
     * Becomes true only after queryAccountStatus reports the account as free. It is set back to
     * false when the reply says the account is taken or the request fails, and when getPhone or
     * getEmail reads a value other than the one checked. Sending a code and saving both depend on it.
     */
    private boolean canReg = false;
    /**
     * The phone or e-mail that queryAccountStatus last reported as free.
     */
    private String checkedName;
    private long NOTICE_TIME = 2 * 1000;
    /**
     * True when the status check comes from the code button, so a free answer goes on to send a
     * code. False when it comes from saveChanges, so a free answer only sets canReg.
     */
    private boolean doCheckStatus;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_user_name;
    }

    /**
     * Counts 60 000 ms in 1 000 ms steps and drives the code button's label during the wait.
     */
    @Override
    public void initData() {
        //现在按一分钟设置计时器的
        mcountDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // After unbind clears the button field, ticks that are still pending return here
                // instead of touching a view.
                if (modify_user_name_getverycode_bt == null) return;
                // Integer division shows whole seconds, e.g. 45 999 ms left gives 45 followed by
                // the reget text.
                modify_user_name_getverycode_bt.setText(millisUntilFinished / 1000 + getResources().getString(R.string.reget_verification_code));
            }

            @Override
            public void onFinish() {
                if (modify_user_name_getverycode_bt == null) return;
                modify_user_name_getverycode_bt.setText(getResources().getString(R.string.get_verification_code));
                modify_user_name_getverycode_bt.setEnabled(true);
            }
        };

    }

    /**
     * Resets the code button, then reads the intent: nameType chooses which rows are visible and
     * name prefills the matching field. Without a nameType extra no row visibility is changed and
     * nothing is prefilled.
     */
    @Override
    public void initView() {
        modify_user_name_getverycode_bt.setText(getResources().getString(R.string.get_verification_code));
        modify_user_name_getverycode_bt.setEnabled(true);
        Intent intent = getIntent();
        resultBean = UserPrefs.getUserInfo(this);
        if (intent != null) {
            nameType = intent.getStringExtra("nameType");
            if (nameType != null && !nameType.equals("")) {
                name = intent.getStringExtra("name");
                switch (nameType) {
                    case "101":
                        modify_user_name_phonearea_lay.setVisibility(View.VISIBLE);
                        modify_user_name_phone_lay.setVisibility(View.VISIBLE);
                        modify_user_name_verycode_lay.setVisibility(View.VISIBLE);
                        modify_user_name_email_lay.setVisibility(View.GONE);
                        modify_user_name_phone_et.setText(name);
                        break;
                    case "102":
                        modify_user_name_phonearea_lay.setVisibility(View.GONE);
                        modify_user_name_phone_lay.setVisibility(View.GONE);
                        modify_user_name_email_lay.setVisibility(View.VISIBLE);
                        modify_user_name_verycode_lay.setVisibility(View.VISIBLE);
                        modify_user_name_email_et.setText(name);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * The area button opens the area list. The code button first rereads the field; if that value
     * is still the one reported free, the code is sent at once. Otherwise the status is queried
     * with doCheckStatus set, so a free answer sends the code right after.
     */
    @OnClick({R.id.modify_user_name_getverycode_bt, R.id.modify_user_name_area_tv_})
    protected void onTestClick(View view) {
        switch (view.getId()) {
            case R.id.modify_user_name_area_tv_:
                startActivity(new Intent(this, PhoneAreaActivity.class));
                break;
            case R.id.modify_user_name_getverycode_bt:
                //检查联系方式
                switch (nameType) {
                    case "101":
                        getPhone();
                        // getPhone must run before this test because it clears canReg when the
                        // field no longer matches checkedName. For example, a number checked as
                        // 1234 and then edited to 1235 forces a new check.
                        if (canReg) {//状态OK
                            getMobileCode();
                        } else {
                            doCheckStatus = true;
                            queryAccountStatus(name, nameType);
                        }
                        break;
                    case "102":
                        getEmail();
                        if (canReg) {//状态OK
                            getEmailCode();
                        } else {
                            doCheckStatus = true;
                            queryAccountStatus(name, nameType);
                        }

                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles String events on the main thread. For COUNTRY_CODE_SELECTED it reads back the code
     * PhoneAreaActivity stored and shows it in areaTv, where getPhone reads it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        switch (event) {
            case PhoneAreaActivity.COUNTRY_CODE_SELECTED:
                String code = UserPrefs.getCountryCode(this);
                areaTv.setText(code);
                break;
        }
    }

    /**
     * Save action. Each check is repeated here because getPhone, getEmail and getVeryCode only
     * show a warning and return; they don't stop the caller. Saving needs a non-empty valid value,
     * a non-empty code and canReg still true for that exact value.
     */
    @Override
    public void onRightClick(View view) {
        switch (nameType) {
            case "101"://手机号码
                getPhone();
                if (AppUtils.isEmpty(name)) return;
                if (!AppUtils.isValidPhone(name)) return;
                getVeryCode();
                if (AppUtils.isEmpty(verifyCode)) return;
                // A false canReg ends the save here with no message; only the code button starts a
                // status query from this screen's actions.
                if (!canReg) return;
                saveChanges();
                break;
            case "102":
                getEmail();
                if (AppUtils.isEmpty(name)) return;
                if (!AppUtils.isValidEmail(name)) return;
                getVeryCode();
                if (AppUtils.isEmpty(verifyCode)) return;
                if (!canReg) return;
                saveChanges();

                break;
        }
    }

    /**
     * Type "100" goes straight to the update request. Otherwise canReg chooses between sending the
     * update and querying the status again with doCheckStatus false, so a free answer then sends
     * no code.
     */
    private void saveChanges() {
        if (nameType.equals("100")) {
            ///第三方登录无需判断
            updateOhterAccountBinding(nameType, countryCode, name, verifyCode);
            return;
        }
        //检查状态
        if (canReg) {
            //更新账户信息
            updateOhterAccountBinding(nameType, countryCode, name, verifyCode);
        } else {
            doCheckStatus = false;
            queryAccountStatus(name, nameType);
        }

    }

    /**
     * Stores the trimmed code in verifyCode and warns when it is empty; callers test verifyCode
     * themselves.
     */
    private void getVeryCode() {
        verifyCode = modify_user_name_verycode_et.getText().toString().trim();
        if (AppUtils.isEmpty(verifyCode)) {
            //验证码为空
            showToastDialog(getString(R.string.please_input_identifying_code), ToastDialog.Type.WARN);
            return;
        }
    }

    private void getPhone() {
        // Taken from the displayed area text, which shows 86 until another area is chosen.
        countryCode = areaTv.getText().toString().trim();
        name = modify_user_name_phone_et.getText().toString().trim();
        // canReg stays true only if it was true and the new text equals the value last reported
        // free.
        canReg = canReg && name.equals(checkedName);
        if (AppUtils.isEmpty(name)) {
            //手机号码为空
            showToastDialog(getString(R.string.user_phone_not_null), ToastDialog.Type.WARN);
            return;
        }
        if (!AppUtils.isValidPhone(name)) {//判断电话和电子邮件的有效性
            showToastDialog(getString(R.string.user_phone_hint), ToastDialog.Type.WARN);
            return;
        }
    }

    /**
     * Reads the trimmed e-mail field into name and keeps canReg only while name equals
     * checkedName. An empty or invalid address only brings up a warning.
     */
    private void getEmail() {
        name = modify_user_name_email_et.getText().toString().trim();
        canReg = canReg && name.equals(checkedName);
        if (AppUtils.isEmpty(name)) {
            //邮箱为空
            showToastDialog(getString(R.string.user_email_not_null), ToastDialog.Type.WARN);
            return;
        }
        if (!AppUtils.isValidEmail(name)) {//判断电话和电子邮件的有效性
            showToastDialog(getString(R.string.user_email_hint), ToastDialog.Type.WARN);
            return;
        }
    }

    /**
     * Rereads the phone field and sends an SMS with scene "1003" and mode "1", but only when the
     * number is non-empty and valid.
     */
    private void getMobileCode() {
        getPhone();
        if (TextUtils.isEmpty(name)) return;
        if (!AppUtils.isValidPhone(name)) return;
        //发送验证码
        sendVerificationCodeByMobile(countryCode, name, "1003", "1");
    }

    /**
     * Rereads the e-mail field and requests a code with scene "1003" and the device language tag
     * when the address is non-empty and valid.
     */
    private void getEmailCode() {
        getEmail();
        if (TextUtils.isEmpty(name)) return;
        if (!AppUtils.isValidEmail(name)) return;
        //发送验证码
        sendVerificationCodeByEmail(name, "1003", AppUtils.getLanguageTag(mActivity));
    }

    /**
     * 查询账号状态
     *
     * @param name 手机号或邮箱
     * @param type 账户类型
     */
    private void queryAccountStatus(String name, String type) {
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .queryAccountStatus(name, type)
                .compose(RxSchedulers.singleSchedulers())
                .compose(this.<DataResponse<JsonObject>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<JsonObject>>(mActivity, true, "...") {
                    // Only retCode 0 is acted on. A status of "0" is then treated as taken and any
                    // other value as free; other retCodes leave canReg unchanged.
                    @Override
                    public void onSuccess(DataResponse<JsonObject> dataResponse) {
                        if (dataResponse.getRetCode() == 0) {
                            try {
                                boolean isused = dataResponse.getResult().get("status").getAsString().equals("0");
                                if (isused) {//已经使用过
                                    showToast(getResources().getString(R.string.num_has_regist));
                                    canReg = false;
                                } else {
                                    showToast(getResources().getString(R.string.num_can_regist));//可以使用
                                    canReg = true;
                                    // The parameter name shadows the field, so this records the
                                    // value that was actually queried.
                                    checkedName = name;
                                    // Set by the code button, this lets a free answer continue to
                                    // sending the code without a second click.
                                    if (doCheckStatus) {
                                        switch (nameType) {
                                            case "101":
                                                getMobileCode();
                                                break;
                                            case "102":
                                                getEmailCode();
                                                break;
                                        }
                                    }
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }


                        }
                    }

                    // A failed request clears canReg, so the next click queries the status again.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(getResources().getString(R.string.request_failure));
                        canReg = false;
                    }
                });
    }

    /**
     * 邮箱发送验证码
     *
     * @param email    接收验证码的邮箱
     * @param scene    使用场景
     * @param language 语言简码
     */
    private void sendVerificationCodeByEmail(final String email, String scene, String language) {
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .sendVerificationCodeByEmail(email, scene, language)
                .compose(RxSchedulers.singleSchedulers())
                .compose(this.<DataResponse>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse>(mActivity, true, "...") {
                    @Override
                    public void onSuccess(DataResponse dataResponse) {
                        // Only retCode 0 starts the 60-second countdown and disables the button. A
                        // non-zero retCode leaves the button enabled, so the user can ask again.
                        if (dataResponse.getRetCode() == 0) {
                            showToast(getResources().getString(R.string.email_ver_send_success));//注册码发送成功
                            //开始计时
                            mcountDownTimer.start();
                            modify_user_name_getverycode_bt.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(getResources().getString(R.string.ver_send_fail));
                        // Calling onFinish directly restores the button label and enables it
                        // without running the timer.
                        mcountDownTimer.onFinish();
                    }
                });
    }

    /**
     * 发送手机短信
     *
     * @param countryCode 国际区号，可以为空
     * @param mobile      手机号码
     * @param scene       短信使用场景
     * @param mode        短信验证方式
     */
    private void sendVerificationCodeByMobile(String countryCode, String mobile, String scene, String mode) {
        // The countryCode key is added only when the area text is non-empty; language comes from
        // the current device setting.
        Map<String, Object> mapParams = new HashMap<>();
        if (!TextUtils.isEmpty(countryCode)) {
            mapParams.put("countryCode", countryCode);
        }
        mapParams.put("mobile", mobile);
        mapParams.put("scene", scene);
        mapParams.put("language", AppUtils.getLanguageTag(mContext));
        mapParams.put("mode", mode);
        // The map and the digest both use this one timestamp string, so the sent value and the
        // signed value always match.
        String timestamp = AppUtils.getUtcTimestamp();
        mapParams.put("timestamp", timestamp);
        //签名：timestamp+mobile 的摘要
        String signature = DigestHelper.digest(timestamp + mobile);
        mapParams.put("signature", signature);

        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .sendVerificationCodeBySms(mapParams)
                .compose(RxSchedulers.singleSchedulers())
                .compose(this.<DataResponse>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse>(mActivity, true, "...") {
                    @Override
                    public void onSuccess(DataResponse dataResponse) {
                        if (dataResponse.getRetCode() == 0) {
                            showToast(getResources().getString(R.string.ems_ver_send_success));//注册码发送成功
                            //开始计时
                            mcountDownTimer.start();
                            modify_user_name_getverycode_bt.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(getResources().getString(R.string.ver_send_fail));
                        mcountDownTimer.onFinish();
                    }
                });
    }
    /**
     * 修改绑定账户接口
     *
     * @param accountType 账户类型 101：Mobile账户，102：Email账户
     * @param countryCode 国际区号
     * @param value       手机号或邮箱
     * @param verifyCode  验证码
     */
    private void updateOhterAccountBinding(final String accountType, String countryCode, String value, String verifyCode) {
        // Builds the request from accountType, the encrypted stored password and a digest of that
        // password with the code.
        Map params = new HashMap();
        params.put("accountType", accountType);
        String numberPW = null;
        //从缓存中获取密码
        String originPW = UserPrefs.getAccountCredentials(mContext)[2];
        // If encryption throws, "pwd" is left out and numberPW stays null. String concatenation
        // then turns the digest input into "null" followed by the code.
        try {
            numberPW = PasswordCipher.encrypt(originPW);
            params.put("pwd", numberPW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //验证码摘要：pwd+验证码
        // The code is sent only as a digest of encrypted password plus code, e.g. "P" and "123456"
        // give a digest of "P123456". The raw code is not put in params.
        String signature = DigestHelper.digest(numberPW + verifyCode);
        switch (accountType) {
            case "101":
                //手机
                params.put("countryCode", countryCode);
                // Mainland devices or area "86" send the bare number; otherwise the area code is
                // joined with a hyphen, e.g. "852" and "12345678" give "852-12345678".
                if (AppUtils.isMainlandChina(mContext) || countryCode.equals("86")) {
                    //大陆  没有区号
                    params.put("mobile", value);
                } else {
                    //其他地区  有区号
                    params.put("mobile", countryCode + "-" + value);
                }
                params.put("mobileVerifyCode", signature);
                break;
            case "102":
                //email
                params.put("email", value);
                params.put("emailVerifyCode", signature);
                break;
            default:
                break;
        }

        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
            .updateOtherAccountBinding(params)
            .compose(RxSchedulers.<DataResponse<JsonObject>>singleSchedulers())
            .compose(this.<DataResponse<JsonObject>>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new BaseObserver<DataResponse<JsonObject>>(mActivity, true, "...") {
                @Override
                public void onSuccess(DataResponse<JsonObject> dataResponse) {
                    // On retCode 0 the response's "tk" string replaces the saved token, and the
                    // name field is saved as the new phone or e-mail.
                    if (dataResponse.getRetCode() == 0) {
                        JsonObject jSonObject = dataResponse.getResult();
                        String tokenCmp = jSonObject.get("tk").getAsString();
                        //保存 token
                        UserPrefs.saveToken(ModifyUserNameActivity.this, tokenCmp);
                        // 保存用户信息
                        switch (accountType) {
                            case "101":
                                //手机
                                UserPrefs.savePhone(ModifyUserNameActivity.this, name);
                                break;
                            case "102":
                                //email
                                UserPrefs.saveEmail(ModifyUserNameActivity.this, name);
                                break;
                            default:
                                break;
                        }
                        showToast(getString(R.string.update_user_success));
                        // The result code is the account type plus one: "101" returns 102 and
                        // "102" returns 103.
                        setResult(Integer.parseInt(accountType) + 1, new Intent());
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    showToast(getResources().getString(R.string.request_failure));
                }
            });
    }
}
