package com.quarivio.client.kaikai.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要
 */
public class SHA1 {

	/** Returns the 20-byte SHA-1 digest of b. */
	public byte[] getDigestOfBytes(byte[] b) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(b);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
