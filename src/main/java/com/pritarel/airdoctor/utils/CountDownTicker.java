package com.pritarel.airdoctor.utils;

import android.os.CountDownTimer;

/**
 * Countdown for the "get verification code" buttons: onTick every interval until millisInFuture
 * has passed, then onFinish. start() and cancel() come from CountDownTimer.
 */
public abstract class CountDownTicker extends CountDownTimer {

    public CountDownTicker(long millisInFuture, long interval) {
        super(millisInFuture, interval);
    }
}
