/*
 * Shows the signed-in user's name, phone and email and opens an edit screen for each. initView
 * fills the fields from UserPrefs. initData then either asks an unsigned user to log in first or
 * fetches the account from the server, which updates phone and email and writes all three back to
 * UserPrefs. Each edit screen is started with request code 100, 101 or 102. onActivityResult reads
 * the changed value from UserPrefs, not from the result Intent.
 */
package com.pritarel.airdoctor.ui.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.AccountUserInfoEntivy;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.DialogHelper;
import com.pritarel.airdoctor.utils.RxSchedulers;

/**
 * 个人身份信息
 *
 */
public class IdInfoActivity extends BaseActivity {
    @BindView(R.id.id_info_user_name_tv)
    TextView id_info_user_name_tv;

    @BindView(R.id.id_info_user_phone_tv)
    TextView id_info_user_phone_tv;

    @BindView(R.id.id_info_user_phone_tv_set)
    TextView id_info_user_phone_tv_set;

    @BindView(R.id.id_info_user_email_tv)
    TextView id_info_user_email_tv;

    @BindView(R.id.id_info_user_email_tv_set)
    TextView id_info_user_email_tv_set;
    /**
     * Holds the last request code as a string; the same string goes to the edit screen as the
     * "nameType" extra.
     */
    private String nameType;

    /**
     * These three cache what is displayed. The server query fills only phone and email and saves
     * userName as this field holds it.
     */
    private String userName;
    private String userPhone;
    private String userEmail;

    /**
     * Refreshes phone and email from the server; failures only show a toast, leaving the cached
     * values on screen.
     */
    private void queryUserAccount() {
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .queryUserAccount()
                .compose(RxSchedulers.singleSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<AccountUserInfoEntivy>>(mActivity, true, "...") {
                    @Override
                    public void onBusinessError(int code, String errorMsg) {
                        super.onBusinessError(code, errorMsg);
                        showToast(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onSuccess(DataResponse<AccountUserInfoEntivy> response) {
                        // Nonzero retCodes change nothing here.
                        if (response.getRetCode() == 0) {
                            AccountUserInfoEntivy accountUserInfoEntivy = response.getResult();
                            userPhone = accountUserInfoEntivy.getMobile();
                            userEmail = accountUserInfoEntivy.getEmail();
                            // For each contact, exactly one of the pair shows text. A non-empty
                            // value goes in the value view with the "set" hint cleared; an empty
                            // one shows only the hint.
                            if (!TextUtils.isEmpty(userPhone)) {
                                id_info_user_phone_tv.setText(userPhone);
                                id_info_user_phone_tv_set.setText("");
                            } else {
                                id_info_user_phone_tv.setText("");
                                id_info_user_phone_tv_set.setText(mContext.getString(R.string.id_info_set_hint_tv));

                            }
                            if (!TextUtils.isEmpty(userEmail)) {
                                id_info_user_email_tv.setText(userEmail);
                                id_info_user_email_tv_set.setText("");
                            } else {
                                id_info_user_email_tv.setText("");
                                id_info_user_email_tv_set.setText(mContext.getString(R.string.id_info_set_hint_tv));
                            }
                            /**
                             * 保存用户名、手机号、邮箱
                             */

                            UserPrefs.saveUserInfo(mContext, userName, userPhone, userEmail);

                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_id_info;
    }

    @Override
    public void initData() {
        String sessionKey = UserPrefs.getSessionKey(this);
        // With an empty session key, no request is made; the dialog's button dismisses it and
        // leaves the screen through onBackPressed.
        if ("".equals(sessionKey) || "".equals(sessionKey)) {
            DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.showButtonDialog("", getString(R.string.login_first), getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogHelper.dismissDialogs();
                            onBackPressed();
                        }
                    }, false);
        } else {
            //请求用户信息
            queryUserAccount();
        }
    }

    @Override
    public void initView() {
        // The array is indexed 0 = name, 1 = phone, 2 = email.
        String[] arrUserInfo = UserPrefs.getUserInfo(mContext);
        userName = arrUserInfo[0];
        userPhone = arrUserInfo[1];
        userEmail = arrUserInfo[2];
        // A null or empty value is shown as an empty string.
        id_info_user_name_tv.setText(userName != null && !userName.equals("") ? userName : "");
        id_info_user_phone_tv.setText(userPhone != null && !userPhone.equals("") ? userPhone : "");
        id_info_user_email_tv.setText(userEmail != null && !userEmail.equals("") ? userEmail : "");
    }

    @OnClick({R.id.id_info_user_name, R.id.id_info_user_phone, R.id.id_info_user_email, R.id.id_cancel_account})
    protected void onTestClick(View view) {
        // Phone and email edits open this package's ModifyUserNameActivity, with the current value
        // passed in the "name" extra.
        Intent intent = new Intent(this, ModifyUserNameActivity.class);
        switch (view.getId()) {
            case R.id.id_info_user_name:
                // Only the older screen changes the user name.
                intent.setClass(this, com.pritarel.airdoctor.ui.ModifyUserNameActivity.class);
                nameType = "100";
                intent.putExtra("nameType", nameType);
                intent.putExtra("name", userName);
                // parseInt turns "100" into request code 100, which onActivityResult matches as a
                // string again.
                startActivityForResult(intent, Integer.parseInt(nameType));
                break;
            case R.id.id_info_user_phone:
                nameType = "101";
                intent.putExtra("nameType", nameType);
                intent.putExtra("name", userPhone);
                startActivityForResult(intent, Integer.parseInt(nameType));
                break;
            case R.id.id_info_user_email:
                nameType = "102";
                intent.putExtra("nameType", nameType);
                intent.putExtra("name", userEmail);
                startActivityForResult(intent, Integer.parseInt(nameType));
                break;
            case R.id.id_cancel_account:
                //用户已经登录或者已经注册，跳转到注销页面
                String sessionKey = UserPrefs.getSessionKey(mContext);
                // An empty key sends the user to login and finishes this screen; otherwise the
                // cancellation screen opens on top.
                if (!"".equals(sessionKey) && !"".equals(sessionKey)) {
                    startActivity(CancelAccountActivity.class);
                } else {
                    startActivityFinish(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only when resultCode is exactly requestCode + 1. For example, phone
        // request 101 needs result 102. New values are read from UserPrefs, not from the returned
        // Intent.
        if ((resultCode - requestCode) == 1) {
            // The int code is turned back into the "100"/"101"/"102" strings used when starting.
            switch (String.valueOf(requestCode)) {
                case "100":
                    // Reads only the name slot of the stored info array.
                    userName = UserPrefs.getUserInfo(this)[0];
                    id_info_user_name_tv.setText(userName);
                    break;
                case "101":
                    userPhone = UserPrefs.getUserPhone(this);
                    id_info_user_phone_tv.setText(userPhone != null && !userPhone.equals("") ? userPhone : "");
                    break;
                case "102":
                    userEmail = UserPrefs.getUserEmail(this);
                    id_info_user_email_tv.setText(userEmail != null && !userEmail.equals("") ? userEmail : "");
                    break;
            }
        }
        // super runs for every result, whether or not it matched.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
