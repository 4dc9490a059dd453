/*
 * Runs account cancellation in two stages within the same activity. The first instance shows only
 * the entry row. Tapping that row starts a new instance with the extra "showFinalCancelAccount"
 * set to true and finishes the current one, so the new instance shows the warning and the final
 * button. The final button checks the session key, asks for confirmation, and then sends the
 * cancellation request. On success, UserPrefs login data is cleared and the login screen opens in
 * a fresh task.
 */
package com.pritarel.airdoctor.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.BaseApp;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.MessageDialog;
import com.pritarel.airdoctor.utils.RxSchedulers;

public class CancelAccountActivity extends BaseActivity {
    @BindView(R.id.rl_cancel_account)
    RelativeLayout cancelAccount;
    @BindView(R.id.rl_cancel_account_warning)
    RelativeLayout cancelAccountWarning;
    @BindView(R.id.layout_cancel_account)
    RelativeLayout finalCancelAccount;

    /**
     * Read once in initView from the launching Intent and never changed afterwards; true selects
     * the final-stage layout.
     */
    private boolean showFinalCancelAccount = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_account;
    }

    @Override
    public void initView() {
        // A missing extra defaults to false, so a plain launch shows the first stage.
        showFinalCancelAccount = getIntent().getBooleanExtra("showFinalCancelAccount", false);
        if (showFinalCancelAccount) {
            setTitle(R.string.cancel_account_txt);
            getUiDelegate().hideView(cancelAccount);
            getUiDelegate().showView(cancelAccountWarning);
            getUiDelegate().showView(finalCancelAccount);
        }
    }

    /**
     * The Disposables returned by subscribe are dropped, which this annotation keeps lint from
     * flagging.
     */
    @SuppressLint("CheckResult")
    @Override
    public void setListener() {
        //显示最终注销页面
        rxClickById(cancelAccount).subscribe(obj -> showFinalCancelAccountPage(obj));
        //确认注销账号
        rxClickById(R.id.bt_cancel_account).subscribe(obj -> onCancelAccountClick(obj));
    }

    /**
     * Restarts this activity in its final stage rather than swapping views in place, then finishes
     * so Back does not return to the first stage.
     */
    private void showFinalCancelAccountPage(Object obj) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showFinalCancelAccount", true);
        startActivity(CancelAccountActivity.class, bundle);
        finish();
    }

    /**
     * An empty session key skips the dialog and opens login instead, finishing this screen; any
     * other key shows the confirmation dialog.
     */
    private void onCancelAccountClick(Object obj) throws Exception {
        String sessionKey = UserPrefs.getSessionKey(mContext);
        if (!"".equals(sessionKey) && !"".equals(sessionKey)) {
            new MessageDialog.Builder(mActivity).setTitle("").setMessage(getString(R.string.cancel_account_warning_msg))
                    .setConfirmText(getString(R.string.cancel_account_warning_confirm)).setCancelText(getString(R.string.cancel)).setCancelable(true)
                    .setClickListener(new MessageDialog.DialogClickListener() {
                        // Only confirming sends the request; the cancel callback does nothing
                        // here.
                        @Override
                        public void onConfirm(Dialog dialog) {
                            perpetualLogout();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                        }
                    }).show();
        } else {
            startActivityFinish(LoginActivity.class);
        }
    }


    /**
     * 退出登录
     */
    private void clearLoginInfoSkipToLogin() {
        // Any exception while clearing or navigating is only logged, so this screen may stay open.
        try {
            Intent intent = new Intent(BaseApp.getInstance(), LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK; the pair empties
            // the back stack so login becomes the root screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UserPrefs.setSessionKey(mContext, "");
            // "0" plus two empty strings overwrite the saved login info, alongside the cleared
            // session key and account.
            UserPrefs.saveLoginInfo(mContext, "0", "", "");
            UserPrefs.setLoginAccount(mContext, "");
            mContext.startActivity(intent);
            MobclickAgent.onProfileSignOff();// 退出登录调用
            finish();
        } catch (Exception e) {
            showLog(e.toString());
        }
    }

    /**
     * 账号注销
     */
    private void perpetualLogout() {
        // The request is disposed when the activity is destroyed, so late callbacks do not touch a
        // finished screen.
        RetrofitClient.createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .perpetualLogout()
                .compose(RxSchedulers.singleSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse>(mActivity, true, "...") {
                    @Override
                    public void onSuccess(DataResponse response) {
                        // Only retCode 0 leads on; any other code leaves the user on this screen
                        // with nothing cleared here.
                        if (response.getRetCode() == 0) {
                            // Clearing and navigation wait 1000 ms after the response.
                            getMessageHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //清除登录信息并跳转到登录界面
                                    clearLoginInfoSkipToLogin();
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure path clears only the session key, not the saved login info
                        // or account, and opens login without clearing the task.
                        getUiDelegate().toastShort(getString(R.string.request_failure));
                        //清除登录信息并跳转到登录界面
                        UserPrefs.setSessionKey(mContext, "");
                        startActivityFinish(LoginActivity.class);
                    }
                });
    }
}
