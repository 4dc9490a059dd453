/*
 * Collects the texts, the cancelable flag and one listener in a Builder, whose setters only store
 * values and return the builder, so they may be chained in any order. Nothing appears until
 * show(), which inflates the layout, fills in only what was set and wires both buttons; each call
 * of show() makes a new Dialog from the same settings.
 */
package com.pritarel.airdoctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pritarel.airdoctor.R;

/**
 * Two-button message dialog on the view_my_dialog layout. Either button closes the dialog and
 * then reports to the click listener.
 */
public class MessageDialog {

    public interface DialogClickListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        /**
         * With the default true the back key can cancel the dialog, which closes it without
         * calling either listener method.
         */
        private boolean cancelable = true;
        /**
         * May stay null; the buttons then only close the dialog.
         */
        private DialogClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * An empty title leaves the title row hidden.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null text keeps the layout's own button text.
         */
        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setClickListener(DialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Dialog show() {
            final Dialog dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(R.layout.view_my_dialog);
            dialog.setCancelable(cancelable);
            // TextUtils.isEmpty treats null and an empty string alike, and both the title text and
            // its divider image are made visible only here.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = dialog.findViewById(R.id.dialog_title_tv);
                titleTv.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }
            ((TextView) dialog.findViewById(R.id.dialog_content_tv)).setText(message);
            TextView okTv = dialog.findViewById(R.id.dialog_ok_tv);
            TextView cancelTv = dialog.findViewById(R.id.dialog_cancel_tv);
            if (confirmText != null) {
                okTv.setText(confirmText);
            }
            if (cancelText != null) {
                cancelTv.setText(cancelText);
            }
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener gets an
                    // already closed dialog and need not dismiss it itself.
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onConfirm(dialog);
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onCancel(dialog);
                    }
                }
            });
            // Returns the shown dialog so the caller can also close it from outside.
            dialog.show();
            return dialog;
        }
    }
}
