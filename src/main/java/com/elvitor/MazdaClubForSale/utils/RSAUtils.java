package com.elvitor.MazdaClubForSale.utils;

public class RSAUtils {
	static  String publicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRlw1809ZrYQ3lLNJzT5Y8QzsOGMKkHcotkhtS9mjo2KA87srCWuwbZl+sml9DaUhqLv7SY0yLCQG1duUA/xDzN+kUpjsuKS/8KQHsODSsH8UNqJAthHgshfNmtBXC5eBZkwK2/cpw4MBGYrq50y8cf0Hg1Tcj1p9wGDg/KgBgmwIDAQAB";
	static  String privateKey="YOUR_PRIVATE_KEY";
	private static RSAEncryptor rsaEncryptor = new RSAEncryptor();
	static{//初始化公钥和私钥

		try {
			rsaEncryptor.loadPublicKey(publicKey);
			rsaEncryptor.loadPrivateKey(privateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 用公钥加密
	 * @param ecodeStr
	 * @return
	 * @throws Exception
	 */
	public static String encryptByPublickey(String ecodeStr)throws Exception{
		return rsaEncryptor.encryptWithBase64PublicKey(ecodeStr);
	}

	/**
	 * 用私钥解密
	 * @param ecodeStr
	 * @return
	 * @throws Exception
	 */
	public static String decryptByPrivatekey(String ecodeStr)throws Exception{
		return rsaEncryptor.decryptWithBase64PrivateKey(ecodeStr);
	}
	/**
	 * 用私钥加密
	 * @param ecodeStr
	 * @return
	 */
	public static String encryptByPrivatekey(String ecodeStr) throws Exception{
		return rsaEncryptor.encryptWithBase64Privatekey(ecodeStr);

	}
	/**
	 * 用公钥解密
	 * @param ecodeStr
	 * @return
	 */
	public static String decryptByPublickey(String ecodeStr)throws Exception {
		return rsaEncryptor.decryptWithBase64Publickey(ecodeStr);
	}

	/**
	 * 用私钥签名
	 * @param data
	 * @param privateKey
	 * @return
	 */
	public static String sign(byte[] data, String privateKey) throws Exception{
		return rsaEncryptor.sign(data, privateKey);
	}
	/**
	 * 用公钥验证签名
	 * @param data
	 * @param publicKey
	 * @param sign
	 * @return
	 * @throws Exception
	 */
	public static boolean verify(byte[] data, String publicKey, String sign)throws Exception {
		return rsaEncryptor.verify(data, publicKey, sign);
	}
}
