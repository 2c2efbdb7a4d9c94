package com.rentavo.m1.util;

public class MaskingUtil {
	/**
	 * As MOSocketHandler.maskPhone: the last two characters become "**" (values of two characters
	 * or fewer are returned as they are).
	 */
	public static String getPhoneMasking(String phone) {
		String org = phone.trim();
		if (org.length() > 2) org = org.substring(0, org.length() - 2) + "**";
		return org;
	}
}
