package com.pritarel.airdoctor.customview;

import android.app.Dialog;

/**
 * The shared progress dialog of the older screens; they close it in onDestroy.
 */
public class CustomProgress {

    public static Dialog dialog;

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
