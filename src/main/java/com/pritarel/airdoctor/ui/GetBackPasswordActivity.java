/*
 * Drives a password reset by phone or email verification code. nameType picks the channel ("101"
 * phone, "102" email), and two buttons switch it while swapping the visible layouts. The code
 * button checks the contact, asks ServerWork to send a code, and on success starts a 60-second
 * countdown that locks that button. The complete button checks the contact again if none was
 * captured, then the new password and code, and calls getPassBack. On success that stores the user
 * name and token and opens LoginActivity. Clicks reach onTestClick through xUtils @Event, so
 * x.view().inject must run in onCreate before any click.
 */
package com.pritarel.airdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 找回密码
* */
public class GetBackPasswordActivity extends BaseActivity {
    @ViewInject(R.id.gbp_username_et)
    private ClearAutoCompleteTextView gbp_username_et;

    @ViewInject(R.id.gbp_phone_but)
    private Button gbp_phone_but;

    @ViewInject(R.id.gbp_email_but)
    private Button gbp_email_but;

    @ViewInject(R.id.gbp_phone_et)
    private ClearAutoCompleteTextView gbp_phone_et;

    @ViewInject(R.id.gbp_phone_lay)
    private LinearLayout gbp_phone_lay;

    @ViewInject(R.id.gbp_email_lay)
    private LinearLayout gbp_email_lay;

    @ViewInject(R.id.gbp_email_et)
    private ClearAutoCompleteTextView gbp_email_et;

    @ViewInject(R.id.gbp_identifying_code_et)
    private ClearAutoCompleteTextView gbp_identifying_code_et;

    @ViewInject(R.id.gbp_identifying_code_but)
    private Button gbp_identifying_code_but;

    @ViewInject(R.id.gbp_password_et)
    private ClearAutoCompleteTextView gbp_password_et;

    @ViewInject(R.id.gbp_complete_but)
    private Button gbp_complete_but;

    @ViewInject(R.id.gbp_phonearea_lay)
    private LinearLayout gbp_phonearea_lay;

    @ViewInject(R.id.gbp_countrycode_sp)
    private Spinner gbp_countrycode_sp;

    /**
     * Spinner entries from Util.getCountryCode; only the text before the first "-" of the selected
     * entry is sent as the country code.
     */
    private String[] countryCodes;
    /**
     * The request fields below are filled by click handling and read later by the callbacks.
     * userPhone and userEmail keep their values after a code request, so the complete button can
     * reuse them.
     */
    private String userName;
    private String userPhone;
    private String userEmail;
    private String verifyCode;
    private String psd;
    private String countryCode;


    private String nameType;//101:手机找回 102:邮箱找回

    /**
     * Runs the resend lockout on gbp_identifying_code_but; the request callbacks start it or call
     * its onFinish directly.
     */
    private McountDownTimer mcountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_back_password);
        // The header gets no click listener; the back action is handled by the @Event case for
        // R.id.leftImage.
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.reset_pas), 0, "", null, null);
        // Injection must come after setContentView and before initView, which uses the injected
        // spinner.
        x.view().inject(this);
        initView();
        initData();
    }
    private void initView(){
        // Counts down 60 s with a 1 s tick, so the code button shows the remaining whole seconds
        // until onFinish restores it.
        mcountDownTimer = new McountDownTimer(60000, 1000);
        // Phone recovery is the mode until the email button is pressed.
        nameType = "101";
        //获取国家码,初始化数据
        String Code = getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", MODE_PRIVATE).getString(Util.COUNTRY_CODE, "");
        countryCodes = Util.getCountryCode(Code, this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryCodes);
        gbp_countrycode_sp.setAdapter(adapter);
    }
    private void initData(){
        //绑定相关信息
        String userName = (String) SharedPreferencesUtil.getData(this, "lastLoginUser", "");
        gbp_username_et.setText(userName);
    }
    @Event(value = {R.id.gbp_phone_but,R.id.gbp_email_but,R.id.gbp_identifying_code_but,R.id.gbp_complete_but,R.id.leftImage})
    private void onTestClick(View view){
        switch (view.getId()){
            case R.id.leftImage:
                onBackPressed();//
                break;
            case R.id.gbp_email_but://邮箱重置
                gbp_phonearea_lay.setVisibility(View.GONE);
                gbp_phone_lay.setVisibility(View.GONE);
                gbp_email_lay.setVisibility(View.VISIBLE);
                nameType = "102";
                break;
            case R.id.gbp_phone_but://手机重置
                gbp_email_lay.setVisibility(View.GONE);
                gbp_phone_lay.setVisibility(View.VISIBLE);
                gbp_phonearea_lay.setVisibility(View.VISIBLE);
                nameType = "101";
                break;
            case R.id.gbp_identifying_code_but://获取验证码
                userName = gbp_username_et.getText().toString().trim();
                switch (nameType) {
                    case "101"://手机找回
                        //国码
                        countryCode = countryCodes[gbp_countrycode_sp.getSelectedItemPosition()].split("-")[0];
                        //手机号码检查
                        userPhone = gbp_phone_et.getText().toString().trim();
                        // Checks for an empty number first, then the format with Util.checkMobile;
                        // only a number that passes both triggers the SMS request.
                        if (Util.isNullOrEmpty(userPhone)) {//不能为空
                            showToast(getResources().getString(R.string.user_phone_not_null));
                        } else if (!Util.checkMobile(userPhone)) {//可用性检查
                            showToast(getResources().getString(R.string.user_phone_hint));
                        } else {//请求短信验证码
                            getMobileCode();
                        }
                        break;
                    case "102"://邮箱找回
                        //邮箱检查
                        userEmail = gbp_email_et.getText().toString().trim();
                        if (Util.isNullOrEmpty(userEmail)) {//不能为空
                            showToast(getResources().getString(R.string.user_email_not_null));
                        } else if (!Util.checkEmail(userEmail)) {//可用性检查
                            showToast(getResources().getString(R.string.user_email_hint));
                        } else {//请求邮箱验证码
                            getEmailCode();
                        }
                        break;
                }
                break;
            case R.id.gbp_complete_but://完成重置
                //避免重复提交
                gbp_complete_but.setClickable(false);
                gbp_complete_but.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gbp_complete_but.setClickable(true);
                        gbp_complete_but.setEnabled(true);
                    }
                }, 5000);

                //手机和邮箱都未填写的情况下
                if(Util.isNullOrEmpty(userPhone)&&Util.isNullOrEmpty(userEmail)){
                    switch (nameType) {
                        case "101"://手机找回
                            //国码
                            countryCode = countryCodes[gbp_countrycode_sp.getSelectedItemPosition()].split("-")[0];
                            //手机号码检查
                            userPhone = gbp_phone_et.getText().toString().trim();
                            if (Util.isNullOrEmpty(userPhone)) {//不能为空
                                showToast(getResources().getString(R.string.user_phone_not_null));
                                // return leaves onTestClick early; the delayed Runnable still
                                // re-enables the button after 5 s.
                                return;
                            } else if (!Util.checkMobile(userPhone)) {//可用性检查
                                showToast(getResources().getString(R.string.user_phone_hint));
                                return;
                            }
                            break;
                        case "102"://邮箱找回
                            //邮箱检查
                            userEmail = gbp_email_et.getText().toString().trim();
                            if (Util.isNullOrEmpty(userEmail)) {//不能为空
                                showToast(getResources().getString(R.string.user_email_not_null));
                                return;
                            } else if (!Util.checkEmail(userEmail)) {//可用性检查
                                showToast(getResources().getString(R.string.user_email_hint));
                                return;
                            }
                            break;
                    }
                }
                //新密码必须填写
                psd = gbp_password_et.getText().toString().trim();
                // break leaves the outer switch, which ends the handler just as return would.
                if (Util.isNullOrEmpty(psd)) {
                    showToast(getResources().getString(R.string.please_input_new_passw));
                    break;
                } else if (!Util.checkPwd(psd)) {
                    showToast(getResources().getString(R.string.please_check_pwd));
                    // A password rejected by Util.checkPwd is cleared so that the user has to type
                    // it again.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            gbp_password_et.setText("");
                        }
                    });
                    break;
                }
                // The code is only checked for presence; its correctness is left to the server,
                // which answers "1005" when it has expired.
                verifyCode = gbp_identifying_code_et.getText().toString().trim();
                if (Util.isNullOrEmpty(verifyCode)) {
                    showToast(getResources().getString(R.string.please_input_identifying_code));
                    break;
                }
                //请求找回
                getPassBack();

                break;
        }
    }

    /**
     * 获取邮件验证码
     */
    private void getEmailCode(){
        ServerWork.getInstance(this).getEmailCode(userEmail, "1002", new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = JSONObject.parseObject(s);
                if (jsonObject != null) {
                    String retCode = jsonObject.getString("retCode");
                    // A retCode of "0" means the email was sent, so the countdown starts and the
                    // button locks. Any other code calls onFinish directly, which resets the text
                    // and enables the button without a countdown running.
                    if (retCode.equals("0")) {
                        showToast(getResources().getString(R.string.email_ver_send_success));
                        mcountDownTimer.start();
                        gbp_identifying_code_but.setEnabled(false);
                    } else {
                        showToast(getResources().getString(R.string.ver_send_fail));
                        mcountDownTimer.onFinish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast(getResources().getString(R.string.ver_send_fail));
                mcountDownTimer.onFinish();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getMobileCode(){
        ServerWork.getInstance(this).getMobileCode(countryCode, userPhone, "1002", "1", new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = JSONObject.parseObject(s);
                if (jsonObject != null) {
                    String retCode = jsonObject.getString("retCode");
                    // "1" gets its own too-many-requests message; every other non-zero code is
                    // treated as a general send failure.
                    if (retCode.equals("0")) {
                        showToast(getResources().getString(R.string.ems_ver_send_success));
                        mcountDownTimer.start();
                        gbp_identifying_code_but.setEnabled(false);
                    } else if (retCode.equals("1")) {
                        showToast(getResources().getString(R.string.ver_send_fail_too_much));
                        mcountDownTimer.onFinish();
                    } else {
                        showToast(getResources().getString(R.string.ver_send_fail));
                        mcountDownTimer.onFinish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                showToast(getResources().getString(R.string.ver_send_fail));
                mcountDownTimer.onFinish();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 请求找回密码
     */
    private void getPassBack(){
        ServerWork.getInstance(this).getBackPassword(nameType, userName, countryCode, userPhone, userEmail, verifyCode, psd, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                // CountDownTimer.cancel does not call onFinish, so it is called explicitly to
                // restore the code button.
                mcountDownTimer.cancel();
                mcountDownTimer.onFinish();
                JSONObject jsonObject = JSONObject.parseObject(s);
                if (jsonObject != null) {
                    String retCode = jsonObject.getString("retCode");
                    // Success needs retCode "0" plus a result object with a non-null "tk" token.
                    // If the token is missing, the screen stays open with no message.
                    if (retCode.equals("0") && jsonObject.getJSONObject("result") != null) {
                        String token = jsonObject.getJSONObject("result").getString("tk");
                        if (token != null) {
                            // The user name and the new token are saved before LoginActivity is
                            // opened, and then this screen is closed.
                            SharedPreferencesUtil.saveData(GetBackPasswordActivity.this, "lastLoginUser", userName);
                            SharedPreferencesUtil.saveData(GetBackPasswordActivity.this, "token", token);
                            Intent intent = new Intent(GetBackPasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (retCode.equals("1005")) {
                        showToast(getResources().getString(R.string.code_out_expired));
                    }else{
                        showToast(getResources().getString(R.string.request_failure));
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                showToast(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * An inner, non-static class, so its callbacks can update the activity's code button. onFinish
     * runs when the countdown expires and when the request callbacks call it directly.
     */
    class McountDownTimer extends CountDownTimer {

        public McountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            gbp_identifying_code_but.setText(getResources().getString(R.string.get_verification_code));
            gbp_identifying_code_but.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left followed by the resend text; for example, 42500 ms left
            // gives 42.
            gbp_identifying_code_but.setText((millisUntilFinished / 1000) + getResources().getString(R.string.reget_verification_code));
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels the timer so that pending ticks do not touch views after the activity is
        // destroyed.
        mcountDownTimer.cancel();
        super.onDestroy();
        System.gc();
    }
}
