package com.quarivio.client.kaikai.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	/** Returns the MD5 digest of b as 32 lowercase hex digits. */
	public static String getMD5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte d : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(Integer.toHexString((d & 0xFF) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
