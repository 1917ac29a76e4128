package com.quarivio.client.kaikai.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 加密：整块 16 字节，无填充（调用方自行补齐到 16 的倍数）。
 */
public class AESEncrypt {

	/**
	 * Encrypts in (whole 16-byte blocks) with the 16-byte key into out, which has in's length.
	 */
	public void Encrypt(byte[] in, byte[] out, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			cipher.doFinal(in, 0, in.length, out, 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
