package com.pritarel.airdoctor.security;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES (DESede, ECB, PKCS5 padding) of the UTF-8 text under a key of at least 24 bytes, as Base64.
 * The server compares what it receives with the same encoding; nothing here decodes.
 */
public class Des3Util {

    public static String encode(String plainText, String secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(secretKey.getBytes("UTF-8"))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")));
    }
}
