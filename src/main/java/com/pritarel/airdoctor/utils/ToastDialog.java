/*
 * A Builder gathers message, icon type, duration and dismiss listener, defaulting to 2000 ms and
 * WARN; show() fills the view_transient_notification layout, shows the dialog and posts its
 * closing to the main looper.
 */
package com.pritarel.airdoctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.pritarel.airdoctor.R;

/**
 * A toast-like dialog: it shows a message with an icon for its type, closes itself after the
 * duration and then calls the dismiss listener.
 */
public class ToastDialog {

    /**
     * Each constant holds a platform drawable resource id, drawn to the left of the message text.
     */
    public enum Type {
        ERROR(android.R.drawable.stat_notify_error),
        WARN(android.R.drawable.ic_dialog_alert);

        private final int icon;

        Type(int icon) {
            this.icon = icon;
        }
    }

    public static class Builder {
        private final Context context;
        private int duration = 2000;
        private String message;
        private Type type = Type.WARN;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param duration how long the dialog stays, in ms
         */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Dialog show() {
            final Dialog dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(R.layout.view_transient_notification);
            TextView messageTv = dialog.findViewById(android.R.id.message);
            messageTv.setText(message);
            messageTv.setCompoundDrawablesWithIntrinsicBounds(type.icon, 0, 0, 0);
            // Set before showing, so the listener fires when the timer closes the dialog and also
            // when it is closed sooner another way.
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
            // A Handler on the main looper runs the dismissal on the UI thread after duration ms,
            // e.g. 2000 by default; a zero duration closes it on the next pass of the looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, duration);
            // The returned dialog can be dismissed early; the posted dismissal still runs
            // afterwards.
            return dialog;
        }
    }
}
