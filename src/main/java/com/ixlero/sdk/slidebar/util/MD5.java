/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.ixlero.sdk.slidebar.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String toMd5(String data) {

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data.getBytes());
			byte[] result = digest.digest();
			StringBuffer sb = new StringBuffer();
			String tmp;
			for (int i = 0; i < result.length; i++) {
				// Masking turns a negative byte such as -1 into 255, so toHexString gives ff
				// rather than ffffffff.
				int value = result[i] & 0xFF;
				tmp = Integer.toHexString(value);
				// Values 0 to 15 give one hex digit, so a leading 0 keeps two characters per byte,
				// e.g. 10 becomes 0a.
				if (value <= 0xF)
					sb.append('0');
				sb.append(tmp);
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable.
		return "";
	}
}
