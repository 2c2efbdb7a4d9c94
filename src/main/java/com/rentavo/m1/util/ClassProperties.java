package com.rentavo.m1.util;

import com.rentavo.kt.util.KTProperties;

/**
 * The test servers' settings: KTProperties' lookup rules and global table (ktxshot.properties),
 * keys read as name.key, or name[tag].key then name.key.
 */
public class ClassProperties extends KTProperties {

	public ClassProperties(String name) {
		super(name);
	}

	public ClassProperties(String name, String tag) {
		super(name, tag);
	}

	/**
	 * As getProperty(String,int): a parse failure is printed and the default is returned.
	 */
	public long getProperty(String name, long defaultVal) {
		String val = getProperty(name, (String) null);
		long rval = defaultVal;
		try {
			if ((val != null) && (!val.equals(""))) {
				rval = Long.parseLong(val);
			}
		} catch (Exception e) {
			System.out.println("설정 로딩중 오류 = " + name);
			e.printStackTrace();
		}
		return rval;
	}
}
