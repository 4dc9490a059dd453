/*
 * Changes the account password. The complete button's handler reads both fields and stops with a
 * toast if there is no network or either password is blank. Otherwise it encrypts both with
 * PasswordCipher and calls updatePassword, which sends them. On return code 0 with a non-null tk,
 * that call saves the token, rewrites the stored login info with the new password and closes the
 * screen.
 */
package com.pritarel.airdoctor.ui.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.ClearAutoCompleteTextView;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.NetworkUtils;
import com.pritarel.airdoctor.utils.RxSchedulers;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
    @BindView(R.id.mp_orig_passw_et)
    ClearAutoCompleteTextView mp_orig_passw_et;
    @BindView(R.id.mp_new_passw_et)
    ClearAutoCompleteTextView mp_new_passw_et;
    @BindView(R.id.mps_complete_but)
    Button mps_complete_but;
    /**
     * Raw trimmed new password, set in onTestClick and read by the success callback to update the
     * stored login info.
     */
    private String new_passw;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void initView() {
    }

    private void updatePassword(String passw, String newpassw) {

        // Both arguments arrive already encrypted; the DESTROY binding stops callbacks once the
        // activity is gone.
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .updatePassword(passw, newpassw)
                .compose(RxSchedulers.<DataResponse<UserInfo.ResultBean>>singleSchedulers())
                .compose(this.<DataResponse<UserInfo.ResultBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<UserInfo.ResultBean>>(mActivity, true, "...") {

                    @Override
                    public void onSuccess(DataResponse<UserInfo.ResultBean> response) {
                        // Any other return code, or a null tk, leaves the screen open with nothing
                        // saved.
                        if (response.getRetCode() == 0) {//成功
                            String tk = response.getResult().getTk();
                            if (null != tk) {
                                UserPrefs.saveToken(ModifyPasswordActivity.this, tk);
                                String[] userInfo = UserPrefs.getLoginInfo(mActivity);
                                // The flag is kept ("0" stays "0", anything else is written as
                                // "1") and the account is reused. The password slot gets the
                                // unencrypted new_passw that LoginActivity.initData can put back
                                // into its field.
                                if ("0".equals(userInfo[0])) {
                                    UserPrefs.saveLoginAccount(mContext, "0", userInfo[1], new_passw);
                                } else {
                                    UserPrefs.saveLoginAccount(mContext, "1", userInfo[1], new_passw);
                                }
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only BaseObserver's handling runs; no extra toast is shown here.
                        super.onError(e);
                    }
                });
    }

    @OnClick({R.id.mps_complete_but})
    protected void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.mps_complete_but:
                String orig_passw = mp_orig_passw_et.getText().toString().trim();
                new_passw = mp_new_passw_et.getText().toString().trim();
                // The network check runs before any field check, so offline the user sees only the
                // no-network toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getResources().getString(R.string.no_network));
                    return;
                }
                if (AppUtils.isBlank(orig_passw)) {
                    showToast(getResources().getString(R.string.please_input_origin_passw));
                    return;
                }
                if (AppUtils.isBlank(new_passw)) {
                    showToast(getResources().getString(R.string.please_input_new_passw));
                    return;
                }
                if (TextUtils.isEmpty(orig_passw)) {
                    showToast(getResources().getString(R.string.please_input_origin_passw));
                    return;
                }
                if (TextUtils.isEmpty(new_passw)) {
                    showToast(getResources().getString(R.string.please_input_new_passw));
                    return;
                }
                try {
                    // If either encryption throws, the error is printed and no request is sent.
                    updatePassword(PasswordCipher.encrypt(orig_passw),PasswordCipher.encrypt(new_passw));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
