/*
 * Implements the loading, toast and view-visibility contracts on one BaseActivity. A single
 * ProgressDialog is built by whichever show method runs first and is then reused. The message and
 * cancel settings from that first call stay in place, because later calls skip setup while the
 * dialog exists. For example, showDialog followed by showDialogWithMessage("x") still shows the
 * default loading text. dismissDialog drops the dialog so the next show builds a fresh one, while
 * hideDialog keeps it. The overlay loading layout is inflated into the window's content frame and
 * found again by its id.
 */
package com.pritarel.airdoctor.mvp.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.mvp.LoadingController;
import com.pritarel.airdoctor.mvp.Toaster;
import com.pritarel.airdoctor.mvp.ViewVisibility;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;

/**
 * desc
 * 友好的loading展示和提示
 */

public class LoadingPresenter implements ViewVisibility, Toaster, LoadingController {

    /**
     * The host activity supplies the dialog context, the inflater context, the application context
     * for toasts and the window.
     */
    public BaseActivity activity;

    /**
     * Stays null until the first show call, and only dismissDialog sets it back to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Refreshed by every findCustomView call; the removal callback in hideLoadView reads it when
     * the fade ends.
     */
    private ViewGroup contentGroup;

    /**
     * Instances are built through create.
     */
    private LoadingPresenter(BaseActivity activity) {
        this.activity = activity;
    }


    public static LoadingPresenter create(BaseActivity activity) {
        return new LoadingPresenter(activity);
    }

    @Override
    public void dismissDialog() {
        try {
            // The field is cleared only when the dialog was showing, so a dialog that was hidden
            // earlier by hideDialog survives this call and is reused.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller is not told whether the dialog
            // closed.
            System.err.println(e.toString());
        }
    }

    @Override
    public void showDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                progressDialog.setMessage("正在加载中...");
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    /**
     * 显示提示窗
     *
     * @param msg 提示消息
     */
    @Override
    public void showDialogWithMessage(String msg) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                // The message and outside-touch setting apply only when no dialog exists yet; an
                // existing dialog keeps its earlier message.
                progressDialog.setMessage(msg);
                // Touching outside no longer cancels the dialog, but the back key still can.
                progressDialog.setCanceledOnTouchOutside(false);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableView(View view) {
        if (view != null) {
            view.setEnabled(true);
        }
    }

    @Override
    public void makeInvisible(View view) {
        if (view != null) {
            view.setVisibility(android.view.View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
    }

    /**
     * onDestroy
     */

    @Override
    public void onDestroy() {
    }

    @Override
    public void addLoadView() {
        // Finding the layout by id stops it from being inflated twice; the lookup also refreshes
        // contentGroup, which becomes the parent.
        if (findCustomView() == null) {
            LayoutInflater.from(activity).inflate(R.layout.layout_custom_load_dialog, contentGroup);
        }
    }

    @Override
    public void showDialogNotCancelable() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                progressDialog.setMessage("正在加载中...");
                // Unlike setCanceledOnTouchOutside, setCancelable(false) also blocks cancelling
                // with the back key.
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public void hideLoadView() {
        final View customView = findCustomView();
        if (customView != null) {
            // The view fades to transparent and shrinks to zero over 200 ms. Until the animation
            // ends it stays in the hierarchy, so an addLoadView call during the fade finds it and
            // inflates nothing new.
            customView.animate().alpha(0).setDuration(200).scaleX(0f).scaleY(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentGroup.removeView(customView);
                }
            }).start();
        }
    }

    private View findCustomView() {
        contentGroup = getContentGroup();
        // Returns null when the window has no content frame or when the loading layout is not
        // attached.
        return contentGroup != null ? contentGroup.findViewById(R.id.custom_load_dialog) : null;
    }

    @Override
    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideDialog() {
        try {
            // The dialog object is kept, so the next show call reuses it with its existing message
            // and settings.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public void disableView(View view) {
        if (view != null) {
            view.setEnabled(false);
        }
    }

    @Override
    public void toastLong(String msg) {
        // The toast is created short and then switched to long; show uses the duration set last.
        Toast toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void toastShort(String msg) {
        Toast toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private ViewGroup getContentGroup() {
        Window window = activity.getWindow();
        // android.R.id.content is the frame that holds the activity's content view, so the
        // inflated loading layout is placed over the screen layout.
        return (ViewGroup) window.findViewById(android.R.id.content);
    }
}
