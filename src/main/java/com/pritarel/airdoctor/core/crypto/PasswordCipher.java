package com.pritarel.airdoctor.core.crypto;

import com.pritarel.airdoctor.security.Des3Util;
import com.pritarel.airdoctor.utils.Util;

/**
 * Encrypts passwords and header values as the server expects them: 3DES with the app's login key.
 * An empty value stays empty, so a request without a token carries no tk header.
 */
public class PasswordCipher {

    public static String encrypt(String plainText) throws Exception {
        if (plainText == null || plainText.isEmpty()) {
            return plainText;
        }
        return Des3Util.encode(plainText, Util.APP_LOGIN_KEY);
    }
}
