package com.pritarel.airdoctor.core.crypto;

import com.pritarel.airdoctor.security.HashEncryptionUtil;

/**
 * The digest sent beside a verification code (encrypted password + code) and as a request
 * signature (timestamp + mobile): SHA-384 in lower-case hex.
 */
public class DigestHelper {

    public static String digest(String text) {
        return HashEncryptionUtil.sha384(text);
    }
}
