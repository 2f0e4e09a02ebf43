package com.garveno.client.signup;

import logging.AppLogger;

/**
 * Cryptography class for the backup file, using PBEWithMD5AndDES.
 */
public final class BackupCrypto {

	/* PBE password */
	private static final String PRKEY = "BACKUP_PASSWORD_PLACEHOLDER";

	/* PBE salt */
	private static final byte[] salt = java.util.Arrays.copyOf("BACKUP_SALT_PLACEHOLDER".getBytes(), 8);

	/**
	 * Generates the PBE cipher and encrypts the plainText
	 *
	 * @param plainText String need to encrypt
	 * @return encrypted byte array
	 */
	public static byte[] encrypt(String plainText) {
		try {
			byte[] utf8 = plainText.getBytes("utf-8");

			javax.crypto.spec.PBEKeySpec passwordSpec = new javax.crypto.spec.PBEKeySpec(PRKEY.toCharArray());
			javax.crypto.SecretKeyFactory skf = javax.crypto.SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			javax.crypto.SecretKey sk = skf.generateSecret(passwordSpec);

			javax.crypto.Cipher pbeCipher = javax.crypto.Cipher.getInstance("PBEWithMD5AndDES");
			javax.crypto.spec.PBEParameterSpec pbeSpec = new javax.crypto.spec.PBEParameterSpec(salt, 20);

			pbeCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, sk, pbeSpec);
			return pbeCipher.doFinal(utf8);

		} catch (Exception e) {
			AppLogger.i(e);
			return null;
		}
	}

	/**
	 * Decrypts the given byte array to normal text using the PBE cipher.
	 *
	 * @return decrypted plain string
	 */
	public static String decrypt(byte[] enc) {
		try {
			javax.crypto.spec.PBEKeySpec passwordSpec = new javax.crypto.spec.PBEKeySpec(PRKEY.toCharArray());
			javax.crypto.SecretKeyFactory skf = javax.crypto.SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			javax.crypto.SecretKey sk = skf.generateSecret(passwordSpec);

			javax.crypto.Cipher pbeCipher = javax.crypto.Cipher.getInstance("PBEWithMD5AndDES");
			javax.crypto.spec.PBEParameterSpec pbeSpec = new javax.crypto.spec.PBEParameterSpec(salt, 20);

			pbeCipher.init(javax.crypto.Cipher.DECRYPT_MODE, sk, pbeSpec);

			byte[] decrypted = pbeCipher.doFinal(enc);
			return new String(decrypted, "utf-8");
		} catch (Exception e) {
			AppLogger.i(e);
			return null;
		}
	}

	protected final static String
			GNUM_HASH = "gnumHash",
			AUTH_TOKEN = "authToken",
			AUTH_FILE = ".pruiop",
			USER_ID = "userID",
			SWAP_COUNT = "swapCount",
			INSTALL_COUNT = "installCount";
}
