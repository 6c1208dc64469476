/*
 * Encrypts UTF-8 strings and decrypts byte arrays with AES, under one key built at construction.
 * The key is the device IMEI joined to a fixed suffix, or a fixed 24-byte table when no
 * 15-character IMEI is available. Both methods reinitialise the one shared Cipher before each
 * call, so an instance should not be used from two threads at once.
 */
package com.solmetra.couqianmai.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.crypto.provider.SunJCE;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncrypAES {
	private Cipher cipher;
	private KeyGenerator keygen;
	private SecretKey deskey;
	private byte[] cipherByte;

	public EncrypAES(Context context) throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		// Java AES加密关键代码
		Security.addProvider(new SunJCE());
		keygen = KeyGenerator.getInstance("AES");

		byte[] bt = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = tm.getDeviceId();
		// 取得IMEI号,与商定的自定义字串进行合并，作为加密的密钥。用getBytes()函数转换成二进制
		if (imei != null && imei.length() == 15) {
			// A 15-character IMEI plus the 9-character suffix gives 24 bytes, a 192-bit AES key;
			// the fallback has the same length.
			bt = (imei + "comqm.apk").getBytes();
		} else {
			// 无有效IMEI时使用24字节的默认密钥
			bt = new byte[24];
			for (int i = 0; i < 24; i++) {
				bt[i] = (byte) (i);
			}
		}

		// The key depends on the device, so bytes encrypted here decrypt only with an instance
		// built from the same key bytes.
		deskey = new SecretKeySpec(bt, "AES");

		// Plain "AES" leaves mode and padding to the provider's defaults.
		cipher = Cipher.getInstance("AES");
	}

	public byte[] Encrytor(String str) throws InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		// 根据密钥，对Cipher对象进行初始化，ENCRYPT_MODE表示加密模式
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		byte[] src = str.getBytes("UTF-8");
		cipherByte = cipher.doFinal(src);
		return cipherByte;
	}

	public byte[] Decryptor(byte[] buff) throws InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		// 相同的密钥，解密
		cipher.init(Cipher.DECRYPT_MODE, deskey);

		// The returned array is also stored in cipherByte, which the next call replaces.
		cipherByte = cipher.doFinal(buff);
		return cipherByte;
	}
}
