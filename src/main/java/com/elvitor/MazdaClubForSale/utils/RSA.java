/*
 * Wraps RSAUtils public-key encryption and private-key decryption so no exception reaches callers.
 */
package com.elvitor.MazdaClubForSale.utils;

/**
 * 名称：RSA加密
 */
public class RSA {
	/**
	 * 公钥加密，失败时返回null（明文不外发）
	 */
	public static String encoder(String src) {
		try {
			return RSAUtils.encryptByPublickey(src);
		}catch (Exception e){
			return null;
		}
	}
	/**
	 * 解密
	 */
	public static String decoder(String src) {
		try {
			return RSAUtils.decryptByPrivatekey(src);
		}catch (Exception e){
			// A failed decryption returns the input unchanged.
			return src;
		}
	}
}
