/*
 * Handler-style contract, generic over the message type T, for posting runnables and sending
 * immediate, delayed or timed messages, and for delivering a message to its handler.
 */
package com.pritarel.airdoctor.mvp;

public interface MessageHandler<T> {
    void removeAllMessages();

    void postDelayed(Runnable runnable, long delayTime);

    void sendEmptyMessage(int what);

    void sendEmptyMessageDelayed(int what, long delayMillis);

    void postAtTime(Runnable runnable, long uptimeMillis);

    void post(Runnable runnable);

    void handleMessage(T msg);

    void sendMessageAtTime(T msg, long uptimeMillis);

    void sendMessageDelayed(T msg, long delayMillis);

    void sendMessage(T messaage);
}
