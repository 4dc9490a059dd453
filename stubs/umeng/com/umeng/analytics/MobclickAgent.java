package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK (its served jar needs Umeng's common SDK, which no registry
 * here serves). Analytics are not rebuilt: the calls the app makes are accepted and nothing is sent.
 */
public class MobclickAgent {

    public static void onProfileSignIn(String id) {
    }

    public static void onProfileSignIn(String provider, String id) {
    }

    public static void onProfileSignOff() {
    }
}
