/*
 * Encrypts and decrypts short texts with RSA keys given as Base64 text, and signs and verifies
 * data. A key must be loaded with loadPublicKey or loadPrivateKey before the matching encrypt or
 * decrypt call. sign and verify parse their key text directly and do not use the loaded keys.
 * Texts pass through UTF-8 bytes, and cipher output is carried as Base64.
 */
package com.elvitor.MazdaClubForSale.utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA加解密，密钥和密文都是Base64文本。The cipher is "RSA/ECB/NoPadding", which is what Android's
 * plain "RSA" gives, on one block: the text must be shorter than the key (128 bytes). A key that
 * was not loaded makes its calls throw.
 */
public class RSAEncryptor {

	private PublicKey publicKey;
	private PrivateKey privateKey;

	/** X.509 */
	public void loadPublicKey(String publicKeyStr) throws Exception {
		publicKey = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64Utils.decode(publicKeyStr)));
	}

	/** PKCS#8 */
	public void loadPrivateKey(String privateKeyStr) throws Exception {
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64Utils.decode(privateKeyStr)));
	}

	public String encryptWithBase64PublicKey(String plainText) throws Exception {
		// The limit counts UTF-8 bytes, so a Chinese character takes 3 bytes and far fewer such
		// characters fit than ASCII ones.
		return Base64Utils.encode(crypt(Cipher.ENCRYPT_MODE, publicKey, plainText.getBytes("UTF-8")));
	}

	public String decryptWithBase64PrivateKey(String cipherText) throws Exception {
		return new String(crypt(Cipher.DECRYPT_MODE, privateKey, Base64Utils.decode(cipherText)), "UTF-8");
	}

	/**
	 * Pairs with decryptWithBase64Publickey, so anyone holding the public key can read what the
	 * private key encrypted.
	 */
	public String encryptWithBase64Privatekey(String plainText) throws Exception {
		return Base64Utils.encode(crypt(Cipher.ENCRYPT_MODE, privateKey, plainText.getBytes("UTF-8")));
	}

	public String decryptWithBase64Publickey(String cipherText) throws Exception {
		return new String(crypt(Cipher.DECRYPT_MODE, publicKey, Base64Utils.decode(cipherText)), "UTF-8");
	}

	private byte[] crypt(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(mode, key);
		// doFinal works on one block only; longer input throws rather than being split.
		byte[] out = cipher.doFinal(data);
		if (mode == Cipher.DECRYPT_MODE) {
			// The block comes back padded with zeros in front of the text.
			int i = 0;
			while (i < out.length && out[i] == 0) {
				i++;
			}
			// For text with no leading zero bytes, the copy is exactly the original bytes; a block
			// of all zeros gives an empty array and so an empty string.
			out = Arrays.copyOfRange(out, i, out.length);
		}
		return out;
	}

	/** 用私钥签名（SHA1withRSA），返回Base64 */
	public String sign(byte[] data, String privateKeyStr) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		// The key is parsed from text on every call.
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64Utils.decode(privateKeyStr))));
		signature.update(data);
		return Base64Utils.encode(signature.sign());
	}

	/** 用公钥验证签名 */
	public boolean verify(byte[] data, String publicKeyStr, String sign) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64Utils.decode(publicKeyStr))));
		signature.update(data);
		// A signature that does not match returns false, but key text that cannot be parsed throws
		// instead.
		return signature.verify(Base64Utils.decode(sign));
	}
}
