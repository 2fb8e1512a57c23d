/*
 * Computes MD5 digests of strings and formats byte arrays as lower-case hex, two characters per
 * byte.
 */
package com.evmero.ihp.libs.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String MD5(String s) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xf drops the sign bits of negative bytes. For 0xAB (-85), -85 >> 4 is
			// -6, which masks to 10 and gives 'a'. -85 & 0xf is 11 and gives 'b'.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
