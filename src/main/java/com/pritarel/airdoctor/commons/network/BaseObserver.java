/*
 * Base RxJava observer that ties one request to a BaseActivity. It shows a loading dialog on
 * subscribe, hides it on completion or error, and turns NetworkException codes into ToastDialog
 * messages. Subclasses implement onSuccess, which onNext forwards each item to, and may override
 * onBusinessError to react to the codes that call it. The activity is held weakly so that a
 * request outliving it does not keep it in memory, and each callback checks the reference before
 * touching the UI.
 */
package com.pritarel.airdoctor.commons.network;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.ui.personal.LoginActivity;
import com.pritarel.airdoctor.utils.ToastDialog;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseObserver<T> implements Observer<T> {

    /**
     * Cleared once the activity is collected; callbacks then skip all UI work.
     */
    private WeakReference<BaseActivity> activity;
    private boolean showLoading;
    /**
     * Null or empty selects the plain loading dialog in onSubscribe.
     */
    private String loadingMessage;

    public BaseObserver(BaseActivity activity) {
        this.activity=new WeakReference<>(activity);
    }

    public BaseObserver(BaseActivity activity, boolean showLoading){
        this.activity=new WeakReference<>(activity);
        this.showLoading = showLoading;
    }

    public BaseObserver(BaseActivity activity, boolean showLoading, String loadingMessage) {
        this.activity=new WeakReference<>(activity);
        this.showLoading = showLoading;
        this.loadingMessage = loadingMessage;
    }

    @Override
    public void onComplete() {
        // RxJava ends a stream with either onComplete or onError, and both hide the dialog, so a
        // shown dialog is dismissed on either path while the activity lives.
        if (showLoading) {
            if (activity != null && activity.get() != null) {
                activity.get().getUiDelegate().hideDialog();
            }
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        android.util.Log.e("BaseObserver", "BaseObserver--->onError:" + e.getMessage());
        if (activity == null || activity.get() == null) {
            return;
        }
        if (showLoading){

            activity.get().getUiDelegate().hideDialog();
        }
        // Any other error, such as a connection timeout, only hides the dialog and is logged; no
        // message is shown.
        if (e instanceof NetworkException) {
            NetworkException exception = (NetworkException) e;
            // 1003 shows a two-second toast. When it closes, the stored token is cleared and
            // LoginActivity starts with CLEAR_TASK and NEW_TASK, which empties the back stack, and
            // then the current activity finishes.
            if (exception.retCode == 1003) {
                new ToastDialog.Builder(activity.get())
                        .setDuration(2000)
                        .setMessage("账户异常，请重新登录")
                        .setType(ToastDialog.Type.ERROR)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                UserPrefs.setToken(activity.get(),"");
                                Intent intent=new Intent(activity.get(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.get().startActivity(intent);
                                activity.get().finish();
                            }
                        })
                        .show();
            }else if(exception.retCode==1007){//用户名不存在
                new ToastDialog.Builder(activity.get())
                        .setDuration(1000)
                        .setMessage("账户不存在")
                        .setType(ToastDialog.Type.ERROR)
                        .show();
            }else if(exception.retCode==1008){// 密码错误
                new ToastDialog.Builder(activity.get())
                        .setDuration(1000)
                        .setMessage("密码错误")
                        .setType(ToastDialog.Type.ERROR)
                        .show();
            }else if(exception.retCode==1009){// 原密码错误

                new ToastDialog.Builder(activity.get())
                        .setType(ToastDialog.Type.ERROR)
                        .setMessage("原密码错误")
                        .show();
            }else if(("页面失效，请重新刷新页面扫码".equals(exception.errorMessage) && (exception.retCode==1))){
                //页面失效，请重刷新
                onBusinessError(exception.retCode, exception.errorMessage);
            }else if(("null--------e:java.lang.NullPointerException".equals(exception.errorMessage) && (exception.retCode == 1))){
                //通知用户重新登录
                new ToastDialog.Builder(activity.get())
                        .setDuration(2000)
                        .setMessage("账户异常，请重新登录")
                        .setType(ToastDialog.Type.ERROR)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                UserPrefs.setToken(activity.get(),"");
                                Intent intent=new Intent(activity.get(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.get().startActivity(intent);
                                activity.get().finish();
                            }
                        })
                        .show();
                onBusinessError(exception.retCode, exception.errorMessage);
            }else {
                // For example, code 1005 with message "x" shows "异常码：1005,x".
                new ToastDialog.Builder(activity.get())
                        .setType(ToastDialog.Type.ERROR)
                        .setMessage("异常码："+exception.retCode+","+exception.errorMessage)
                        .show();
                //指定一些异常需要的回调
                onBusinessError(exception.retCode, exception.errorMessage);
            }
        }
    }

    @Override
    public final void onNext(@NonNull T data) {
        onSuccess(data);
    }

    public abstract void onSuccess(T data);

    /**
     * Does nothing by default; only the onError branches above call it.
     */
    public void onBusinessError(int code, String errMsg) {
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        // Both branches show a dialog only when showLoading is set. The disposable is not kept, so
        // this class cannot cancel the request.
        if (!TextUtils.isEmpty(loadingMessage)) {
            if (showLoading) {
                if (activity == null || activity.get() == null) {
                    return;
                }
                activity.get().getUiDelegate().showDialogWithMessage(loadingMessage);
            }
        } else {
            if (showLoading) {
                if (activity == null || activity.get() == null) {
                    return;
                }
                activity.get().getUiDelegate().showDialog();
            }
        }
    }
}
