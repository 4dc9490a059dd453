package com.pritarel.airdoctor.utils;

public class Util {

    /** 3DES key for passwords and header values; the server replacement uses the same. */
    public static final String APP_LOGIN_KEY = "AirDoctorPm25LoginKey#24";
}
