/*
 * Lets an activity post runnables and send messages that come back to the activity's own
 * handleMessage, while holding the activity only through a weak reference. Each send and post
 * method checks for a live handler and then forwards to it. removeAllMessages cancels pending
 * work, clears the reference and drops the handler. Calling handleMessage on the wrapper itself
 * throws.
 */
package com.pritarel.airdoctor.mvp.impl;

import android.os.Handler;
import android.os.Message;

import com.pritarel.airdoctor.mvp.MessageHandler;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Works like FragmentHandler, but removeAllMessages also discards the handler, so this wrapper
 * cannot be reused afterwards.
 */
public class ActivityHandler implements MessageHandler<Message> {

    /**
     * Null after removeAllMessages and never recreated.
     */
    private WeakActivityHandler handler;

    public ActivityHandler(BaseActivity activity) {
        // The inner Handler uses the no-argument constructor, so it binds to the Looper of the
        // thread that builds this wrapper, and that thread must have one.
        handler = new WeakActivityHandler(activity);
    }

    @Override
    public void removeAllMessages() {
        if (handler != null ) {
            // A null token removes every pending callback and message for this handler at once.
            handler.removeCallbacksAndMessages(null);
            handler.activityRef.clear();
            // From here on, every send and post returns quietly.
            handler = null;
        }

    }

    @Override
    public void postDelayed(Runnable runnable, long delayTime) {
        if (handler == null) return;
        handler.postDelayed(runnable,delayTime);
    }

    @Override
    public void sendEmptyMessage(int what) {
        if (handler == null) return;
        handler.sendEmptyMessage(what);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (handler == null) return;
        // obtainMessage makes this handler the message's target, so the what code reaches
        // WeakActivityHandler.handleMessage after delayMillis.
        handler.sendMessageDelayed(handler.obtainMessage(what),delayMillis);
    }

    @Override
    public void postAtTime(Runnable runnable, long uptimeMillis) {
        if (handler == null) return;
        handler.postAtTime(runnable,uptimeMillis);
    }

    @Override
    public void post(Runnable runnable) {
        if (handler == null) return;
        handler.post(runnable);
    }

    @Override
    public void handleMessage(Message msg) {
        // Always throws; delivery goes through WeakActivityHandler to the activity instead.
        throw new RuntimeException("这个这里不能调用，要在本Activity里面实现回调");
    }

    @Override
    public void sendMessage(Message messaage) {
        if (handler == null) return;
        handler.sendMessage(messaage);
    }

    @Override
    public void sendMessageAtTime(Message msg, long uptimeMillis) {
        if (handler == null) return;
        handler.sendMessageAtTime(msg,uptimeMillis);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis) {
        if (handler == null) return;
        handler.sendMessageDelayed(msg,delayMillis);
    }


    /**
     * Being static, it holds no hidden reference to the wrapper; only activityRef points at the
     * activity.
     */
    public static class WeakActivityHandler extends Handler {
        WeakReference<BaseActivity> activityRef;

        WeakActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Also drops messages once the activity is finishing, not only after it has been
            // collected.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().handleMessage(msg);
            }
        }
    }
}
