/*
 * Converts between Base64 text and bytes through one shared commons-codec instance, using
 * platform-default charset conversion.
 */
package com.elvitor.MazdaClubForSale.utils;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {
	private static Base64 base64 = new Base64();

	public static byte[] decode(String base64Text) {
		return base64.decode(base64Text.getBytes());
	}

	public static String encode(byte[] bytes) {
		return new String(base64.encode(bytes));
	}
}
