/*
 * Shows and dismisses the app's alert dialogs, custom button dialogs, progress dialogs and toasts
 * for one activity. Every instance method does its work in a Runnable passed to that activity's
 * runOnUiThread, and the static helpers either reuse the helper that a BaseActivity exposes or
 * create a new one. The two dialog fields are static, so at most one alert dialog and one custom
 * or progress dialog are tracked across all helpers and activities. Each show method first calls
 * dismissDialogs, which closes both tracked dialogs and clears the fields, so a new dialog
 * replaces any earlier one. Timed variants close their dialog from a delayed task, and the most
 * recent variants only close it if it is still the tracked one.
 */
package com.pritarel.airdoctor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.TopActivityTracker;

import java.lang.ref.WeakReference;

public class DialogHelper {
    /**
     * The most recent toast built by showToast; each call overwrites it without cancelling the
     * previous one.
     */
    private Toast toast;
    /**
     * A weak reference, so the helper does not keep the activity from being garbage-collected
     * after it is destroyed.
     */
    private WeakReference<Activity> activityRef;

    public DialogHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Static, so it is shared by every helper instance; showAlertDialog sets it and dismissDialogs
     * clears it.
     */
    private static AlertDialog alertDialog;

    /**
     * Holds whichever custom dialog is current: a button dialog from showCustomDialog or
     * showButtonDialog, or a progress dialog. Because it is static, showing any of these from any
     * helper replaces the dialog another helper shows.
     */
    private static Dialog progressDialog;

    /**
     * 弹出单一确定按钮
     *
     * @param activity
     * @param content
     */
    public static void showOkDialog(Activity activity, String content) {
        // The activity must be a BaseActivity, or the cast throws before anything is shown. The
        // empty title makes showButtonDialog hide the title row, and the OK button only closes the
        // dialog.
        final DialogHelper mDialogHelper = ((BaseActivity) activity).getmActivityDialogHelper();
        mDialogHelper.showButtonDialog("", content, activity.getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //dismiss
                        mDialogHelper.dismissDialogs();
                    }
                }, false);
    }

    /**
     * 弹出单一确定按钮
     *
     * @param activity
     * @param content
     */
    public static void showOkDialogWithListener(Activity activity, String content, View.OnClickListener listener) {
        // The supplied listener replaces the default dismiss, so it has to close the dialog
        // itself, for example through dismissDialogs; clicking does not close it automatically.
        final DialogHelper mDialogHelper = ((BaseActivity) activity).getmActivityDialogHelper();
        mDialogHelper.showButtonDialog("", content, activity.getString(R.string.ok), listener, false);
    }

    public static void showTimedDialog(Activity activity, String content, long delay) {
        final DialogHelper mDialogHelper = ((BaseActivity) activity).getmActivityDialogHelper();
        // An empty OK text with a null listener makes showButtonDialog hide the whole button row,
        // leaving only the message.
        mDialogHelper.showButtonDialog("", content, "", null, false);

        // delay 毫秒后，自动dismiss
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialogHelper.dismissDialogs();
            }
        }, delay);
    }

    public static void showDialog(Activity activity, String title, String content,
                                  String okText, View.OnClickListener okOnClickListener,
                                  String cancelText, View.OnClickListener cancelOnClickListener,
                                  Boolean canceledOnTouchOutside) {
        // Builds a fresh helper rather than reusing the activity's own; the dialog fields are
        // static, so the new dialog still replaces any dialog shown through another helper.
        DialogHelper mDialogHelper = new DialogHelper(activity);
        mDialogHelper.showCustomDialog(title, content, okText, okOnClickListener, cancelText, cancelOnClickListener, canceledOnTouchOutside);
    }

    public static void showBlankProgress(Activity activity) {
        final DialogHelper mDialogHelper = ((BaseActivity) activity).getmActivityDialogHelper();
        // Empty message and not cancelable: the message view is hidden, and the spinner stays
        // visible until dismissDialogs is called.
        mDialogHelper.showCancelableProgress(activity, "", false);
    }

    public void showAlert(String title, String message, String okText, DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, message, okText, okListener, cancelText, cancelListener, false);
    }

    public void showAlertDialog(final String title, final String message, final String okText,
                                final DialogInterface.OnClickListener okListener, final String cancelText,
                                final DialogInterface.OnClickListener cancelListener, final Boolean canceledOnTouchOutside) {
        // Called outside the Runnable: off the UI thread, both the dismissal and the show are
        // posted, and the main looper runs them in posting order; on the UI thread, both run
        // immediately in the same order.
        dismissDialogs();
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == activityRef) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                if (title != null) {
                    builder.setTitle(title);
                }
                if (message != null) {
                    // The message goes into a custom centered TextView instead of setMessage. The
                    // size comes from getDimension, which already returns pixels, so
                    // COMPLEX_UNIT_PX stops the value from being scaled a second time.
                    TextView textView = new TextView(activityRef.get());
                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.sp_18));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(message);
                    builder.setView(textView);
                }
                // A null text leaves out that button; an empty string still adds a button with no
                // label.
                if (okText != null) {
                    builder.setPositiveButton(okText, okListener);
                }
                if (cancelText != null) {
                    builder.setNegativeButton(cancelText, cancelListener);
                }

                alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                alertDialog.setCancelable(false);
            }
        });
    }

    public void dismissDialogs() {
        // Runs immediately when called on the UI thread. Inside the show methods' Runnables the
        // fields are therefore already null when the next line runs, and the new dialog is built
        // from scratch.
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                if (progressDialog != null) {
                    try {
                        // Clears the spinner's animation and drawable before dismissing. Any
                        // exception here is swallowed, and both fields are still set to null
                        // afterwards.
                        ProgressBar spinnerProgressBar = (ProgressBar) progressDialog
                                .findViewById(R.id.spinnerImageView);
                        if (spinnerProgressBar != null) {
                            spinnerProgressBar.clearAnimation();
                            spinnerProgressBar.setIndeterminateDrawable(null);
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.toString();
                    }
                }
                alertDialog = null;
                progressDialog = null;
            }
        });
    }

    public void showCustomDialog(final String title, final String content,
                                 final String okText, final View.OnClickListener okOnClickListener,
                                 final String cancelText, final View.OnClickListener cancelOnClickListener,
                                 final Boolean canceledOnTouchOutside) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == activityRef) {
                        return;
                    }
                    dismissDialogs();
                    // After clearing its own tracked dialogs, this also calls dismissAllDialog on
                    // the tracked current activity when that activity is a BaseActivity.
                    if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                        ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).dismissAllDialog();
                    }
                    progressDialog = new Dialog(activityRef.get(), R.style.MyDialog);
                    progressDialog.setContentView(R.layout.view_my_dialog);

                    Window window = progressDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(params);

                    progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    TextView contentTv = progressDialog.findViewById(R.id.dialog_content_tv);
                    TextView okTv = progressDialog.findViewById(R.id.dialog_ok_tv);
                    TextView cancelTv = progressDialog.findViewById(R.id.dialog_cancel_tv);

                    // When the title is empty, the title and divider views keep the visibility the
                    // layout gives them; only a non-empty title makes them visible.
                    if (!TextUtils.isEmpty(title)) {
                        TextView titleTv = progressDialog.findViewById(R.id.dialog_title_tv);
                        titleTv.setVisibility(View.VISIBLE);
                        progressDialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                        titleTv.setText(title);
                    }

                    if (content != null) {
                        contentTv.setText(content);
                    }
                    // Clicks run only the supplied listener and do not close the dialog. A null
                    // text keeps the layout's default label and attaches no listener.
                    if (okText != null) {
                        okTv.setText(okText);
                        okTv.setOnClickListener(okOnClickListener);
                    }
                    if (cancelText != null) {
                        cancelTv.setText(cancelText);
                        cancelTv.setOnClickListener(cancelOnClickListener);
                    }
                    // Exceptions anywhere in building the dialog are swallowed, so a failure just
                    // means no dialog appears.
                    progressDialog.show();
                } catch (Exception e) {
                    e.toString();
                }
            }
        });

    }

    public void showButtonDialog(final String title, final String content,
                                 final String okText, final View.OnClickListener okOnClickListener,
                                 final Boolean canceledOnTouchOutside) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialogs();
                    if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                        ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).dismissAllDialog();
                    }
                    progressDialog = new Dialog(activityRef.get(), R.style.MyDialog);
                    progressDialog.setContentView(R.layout.view_my_dialog);

                    Window window = progressDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(params);

                    progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    TextView contentTv = progressDialog.findViewById(R.id.dialog_content_tv);
                    TextView okTv = progressDialog.findViewById(R.id.dialog_ok_tv);

                    LinearLayout ll_bts = progressDialog.findViewById(R.id.dialog_bts);

                    ImageView bts_img = progressDialog.findViewById(R.id.dialog_bts_img);

                    ImageView dialog_middle_tv = progressDialog.findViewById(R.id.dialog_middle_tv);

                    TextView cancelTv = progressDialog.findViewById(R.id.dialog_cancel_tv);
                    TextView titleTv = progressDialog.findViewById(R.id.dialog_title_tv);
                    if (!TextUtils.isEmpty(title)) {
                        titleTv.setVisibility(View.VISIBLE);
                        progressDialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                        titleTv.setText(title);
                    } else {
                        // Unlike showCustomDialog, an empty title actively hides the title view
                        // here.
                        titleTv.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        contentTv.setText(content);
                    }
                    if (okText != null) {
                        okTv.setText(okText);
                        okTv.setOnClickListener(okOnClickListener);
                    }

                    // The row is shown or hidden by whether there is a listener, not by okText. A
                    // null listener hides the buttons even when okText is given, so the dialog can
                    // only be closed by code, as showTimedDialog does.
                    if (null == okOnClickListener) {
                        bts_img.setVisibility(View.GONE);
                        ll_bts.setVisibility(View.GONE);
                    } else {
                        bts_img.setVisibility(View.VISIBLE);
                        ll_bts.setVisibility(View.VISIBLE);
                    }

                    // Cancel and the middle view are always hidden, so this dialog has at most one
                    // button.
                    cancelTv.setVisibility(View.GONE);
                    dialog_middle_tv.setVisibility(View.GONE);
                    progressDialog.show();
                } catch (Exception e) {
                    e.toString();
                }
            }
        });

    }

    public void showProgress(final Context context,
                             @NonNull final CharSequence message) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialogs();
                    if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                        ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).dismissAllDialog();
                    }
                    // Normally true, because the dismissDialogs call above has just run on this
                    // thread and cleared the field.
                    if (progressDialog == null) {
                        progressDialog = new Dialog(context, R.style.Custom_Progress);
                        progressDialog.setTitle("");
                        progressDialog.setContentView(R.layout.progress_custom);
                        progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
                        // Dims the window behind the dialog to 20% instead of the theme's default
                        // amount.
                        lp.dimAmount = 0.2f;
                        progressDialog.getWindow().setAttributes(lp);
                    }

                    if (TextUtils.isEmpty(message)) {
                        progressDialog.findViewById(R.id._message).setVisibility(View.GONE);
                    } else {
                        TextView txt = (TextView) progressDialog
                                .findViewById(R.id._message);
                        txt.setVisibility(View.VISIBLE);
                        txt.setText(message);
                    }
                    // Hides the spinner, so this variant shows only the message.
                    progressDialog.findViewById(R.id.spinnerImageView).setVisibility(View.GONE);
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    ((BaseActivity) context).getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogs();
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.toString();
                }
            }
        });

    }

    public void showProgressForDelay(final Context context,
                                     @NonNull final CharSequence message, long delay) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancels and dismisses the current progress dialog before dismissDialogs
                    // clears the field, then always builds a new one.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.dismiss();
                    }
                    dismissDialogs();
                    if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                        ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).dismissAllDialog();
                    }

                    progressDialog = new Dialog(context, R.style.Custom_Progress);
                    progressDialog.setTitle("");
                    progressDialog.setContentView(R.layout.progress_custom);
                    progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
                    lp.dimAmount = 0.2f;
                    progressDialog.getWindow().setAttributes(lp);

                    if (TextUtils.isEmpty(message)) {
                        progressDialog.findViewById(R.id._message).setVisibility(View.GONE);
                    } else {
                        TextView txt = (TextView) progressDialog
                                .findViewById(R.id._message);
                        txt.setVisibility(View.VISIBLE);
                        txt.setText(message);
                    }
                    progressDialog.findViewById(R.id.spinnerImageView).setVisibility(View.GONE);
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    // Dialog keeps Object.toString, which is the class name plus an identity hash,
                    // and the timer compares against this captured string. For example, if call A
                    // uses a 3000 ms delay and call B replaces it at 1000 ms, then at 3000 ms the
                    // tracked string is B's, so B stays open.
                    String toString = progressDialog.toString();

                    ((BaseActivity) context).getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Does nothing if the dialog was already dismissed or replaced: a
                            // later dialog stays tracked so dismissDialogs can still close it.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                if (progressDialog.toString().equals(toString)) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        }
                    }, delay);
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
    }

    public void showCancelableProgress(final Context context, final CharSequence message, final boolean cancelable) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialogs();
                    if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                        ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).dismissAllDialog();
                    }
                    if (progressDialog == null) {
                        progressDialog = new Dialog(context, R.style.Custom_Progress);
                        progressDialog.setTitle("");
                        progressDialog.setContentView(R.layout.progress_custom);
                        progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
                        lp.dimAmount = 0.2f;
                        progressDialog.getWindow().setAttributes(lp);
                    }

                    if (TextUtils.isEmpty(message)) {
                        progressDialog.findViewById(R.id._message).setVisibility(View.GONE);
                    } else {
                        TextView txt = progressDialog
                                .findViewById(R.id._message);
                        txt.setVisibility(View.VISIBLE);
                        txt.setText(message);
                    }
                    // No timer: the dialog stays until dismissDialogs, a newer dialog replacing
                    // it, or a user cancel when cancelable is true. The spinner is left visible,
                    // unlike in showProgress.
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
    }

    public void showCancelableProgressForDelay(final Context context, final CharSequence message, final boolean cancelable, long delayMillis) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialogs();
                    if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                        ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).dismissAllDialog();
                    }

                    // Built unconditionally. Like showProgressForDelay, it later closes only the
                    // dialog it created, but it keeps the spinner and takes cancelable from the
                    // caller.
                    progressDialog = new Dialog(context, R.style.Custom_Progress);
                    progressDialog.setTitle("");
                    progressDialog.setContentView(R.layout.progress_custom);
                    progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
                    lp.dimAmount = 0.2f;
                    progressDialog.getWindow().setAttributes(lp);

                    if (TextUtils.isEmpty(message)) {
                        progressDialog.findViewById(R.id._message).setVisibility(View.GONE);
                    } else {
                        TextView txt = progressDialog
                                .findViewById(R.id._message);
                        txt.setVisibility(View.VISIBLE);
                        txt.setText(message);
                    }
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                    String toString = progressDialog.toString();
                    ((BaseActivity) context).getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips closing when the dialog was already dismissed or cancelled, or
                            // when a later call has replaced it.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                if (progressDialog.toString().equals(toString)) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        }
                    }, delayMillis);
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
    }

    public void showToast(final String string, final int duration) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the app's own layout; the text goes into the view with
                // android.R.id.message. The duration is expected to be Toast.LENGTH_SHORT or
                // Toast.LENGTH_LONG.
                toast = new Toast(activityRef.get());
                View v = LayoutInflater.from(activityRef.get()).inflate(R.layout.view_transient_notification, null);
                TextView textView = v.findViewById(android.R.id.message);
                textView.setText(string);
                toast.setView(v);
                toast.setDuration(duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

}
