package com.brarimex.nbgy.utils;

import java.security.MessageDigest;

/**
 * 签名: the lowercase hex MD5 of a text in the given charset (UTF-8 when none is given).
 */
public class MD5Utils {
	private String text;
	private String charsetName;

	public MD5Utils(String text) {
		this(text, "UTF-8");
	}

	public MD5Utils(String text, String charsetName) {
		this.text = text;
		this.charsetName = charsetName;
	}

	public String getSign() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
