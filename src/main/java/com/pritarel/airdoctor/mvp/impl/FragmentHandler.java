/*
 * Wraps an Android Handler that reaches a BaseFragment through a weak reference and exposes it as
 * a MessageHandler of Message. Each post and send call passes straight to the inner handler. When
 * a message is delivered, the inner handler forwards it to the fragment's handleMessage, but only
 * while the fragment is still reachable. removeAllMessages drops pending work and clears the
 * reference, so messages delivered after that call are ignored.
 */
package com.pritarel.airdoctor.mvp.impl;

import android.os.Handler;
import android.os.Message;

import com.pritarel.airdoctor.mvp.MessageHandler;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;

import java.lang.ref.WeakReference;

public class FragmentHandler implements MessageHandler<Message> {

    public final WeakFragmentHandler handler;

    /**
     * The inner Handler uses the no-argument constructor, so it binds to the calling thread's
     * Looper; that thread must have one.
     */
    public FragmentHandler(BaseFragment fragment) {
        handler = new WeakFragmentHandler(fragment);
    }


    @Override
    public void removeAllMessages() {
        if (handler != null){
            // Passing a null token removes every pending callback and message, whatever its token.
            handler.removeCallbacksAndMessages(null);
            // After the reference is cleared, the handler can still run posted runnables, but it
            // no longer routes messages to the fragment.
            handler.fragmentRef.clear();
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayTime) {
        handler.postDelayed(runnable,delayTime);
    }

    @Override
    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        // obtainMessage(what) builds a message that carries only the what code, which matches the
        // effect of sendEmptyMessageDelayed.
        handler.sendMessageDelayed(handler.obtainMessage(what),delayMillis);
    }

    @Override
    public void postAtTime(Runnable runnable, long uptimeMillis) {
        handler.postAtTime(runnable,uptimeMillis);
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages reach the fragment through WeakFragmentHandler, so calling this method directly
        // always throws.
        throw new RuntimeException("这个不能调用，要在本Fragment里面实现回调");
    }

    @Override
    public void sendMessage(Message messaage) {
        handler.sendMessage(messaage);
    }

    @Override
    public void sendMessageAtTime(Message msg, long uptimeMillis) {
        handler.sendMessageAtTime(msg,uptimeMillis);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis) {
        handler.sendMessageDelayed(msg,delayMillis);
    }

    public static class WeakFragmentHandler extends Handler {
        /**
         * The reference is weak so that queued messages do not keep a destroyed fragment in
         * memory.
         */
        WeakReference<BaseFragment> fragmentRef;

        WeakFragmentHandler(BaseFragment activity) {
            fragmentRef = new WeakReference<BaseFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().handleMessage(msg);
            }
        }
    }
}
