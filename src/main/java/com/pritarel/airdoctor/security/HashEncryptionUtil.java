/*
 * Computes hex-encoded message digests of a string. Each public method encodes its input as UTF-8
 * and runs it through one JDK MessageDigest algorithm: SHA-1, SHA-256, SHA-384 or MD5. It then
 * passes the raw digest bytes to convertToString, which writes each byte as two lowercase hex
 * characters. Any exception from the algorithm lookup or the encoding, including a null input, is
 * rethrown wrapped in a RuntimeException. No state is kept between calls, because every call
 * builds a fresh digest.
 */
package com.pritarel.airdoctor.security;

import java.security.MessageDigest;

/*
* 提供了基于HASH算法的加密方法
* */
public class HashEncryptionUtil {
	
	/*
	* SHA1加密,传入密码在返回相应的字符串摘要
	* */
	public static String sha1(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(password.getBytes("UTF-8"));

			return convertToString(digest.digest());
		} catch (Exception e) {
			throw new RuntimeException("encryption error", e);
		}
	}
	
	/*
	* SHA256加密,传入密码在返回相应的字符串摘要
	* */
	public static String sha256(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(password.getBytes("UTF-8"));

			return convertToString(digest.digest());
		} catch (Exception e) {
			throw new RuntimeException("encryption error", e);
		}
	}
	/*
	* SHA384加密,传入密码在返回相应的字符串摘要
	* */
	public static String sha384(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-384");
			digest.update(password.getBytes("UTF-8"));

			return convertToString(digest.digest());
		} catch (Exception e) {
			throw new RuntimeException("encryption error", e);
		}
	}
	
	/*
	* MD5加密,传入密码在返回相应的字符串摘要
	* */
	public static String md5(String password) {
		try{
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(password.getBytes("UTF-8"));

		return convertToString(md5.digest());
		} catch (Exception e) {
			throw new RuntimeException("encryption error", e);
		}
	}
	
	private static String convertToString(byte[] data){
		StringBuilder sbString = new StringBuilder();
		for (byte element : data) {
			// Takes the high nibble first. The byte is sign-extended before the shift, so the 0x0F
			// mask keeps only 4 bits; for example, byte 0xAB (-85) gives 0xA.
			int halfbyte = (element >>> 4) & 0x0F;
			int two_halfs = 0;
			// The loop runs exactly twice: 0 < 1 continues and 1 < 1 stops, and the second pass
			// uses the low nibble set at the end of the first. Byte 0xAB becomes "ab", so a
			// 20-byte SHA-1 digest gives 40 characters.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					sbString.append((char) ('0' + halfbyte));
				else
					sbString.append((char) ('a' + (halfbyte - 10)));
				halfbyte = element & 0x0F;
			} while (two_halfs++ < 1);
		}
	return sbString.toString();
	}
}
