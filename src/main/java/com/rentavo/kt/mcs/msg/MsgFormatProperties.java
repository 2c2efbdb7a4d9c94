/*
 * Class loading copies every key of one resource bundle into the static global Properties, which
 * the REQ_* message builders read directly. Each instance stores a key prefix made from a class
 * name and an optional tag. Its typed getProperty overloads look up prefix plus name, and tagged
 * instances fall back to the untagged key. Unless silent is set, they print the chosen value.
 */
package com.rentavo.kt.mcs.msg;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Loads the message format resource bundle into global properties and
 * looks up entries prefixed by a class name and optional tag.
 */
public class MsgFormatProperties {
	/**
	 * Replaced by the static block before any lookup, so this initial value is never used to load
	 * the bundle.
	 */
	static String	PROP_FILE		= "class";
	static String	WIN_PROP_FILE	= "mcs_format";
	static String	UNIX_PROP_FILE	= "mcs_format";
	public static Properties global;
	private String	initial			= null;
	private String	tag				= null;
	private String	className		= "";
	public static boolean silent	= false;

	static {

		global = new Properties();

		String propfile = System
				.getProperty("com.kbstar.sms.config.file");

		// An unset or empty system property falls through to the name chosen by operating system.
		if (propfile != null && !propfile.equals(""))
		PROP_FILE = propfile;
		
		else if (System.getProperty("os.name").equals("Windows XP") || System.getProperty("os.name").equals("Windows 2000"))
			PROP_FILE = WIN_PROP_FILE;
		
		else PROP_FILE = UNIX_PROP_FILE;
		
		// getBundle throws MissingResourceException if no bundle has this name, and class
		// initialization then fails.
		ResourceBundle bundle = ResourceBundle.getBundle(PROP_FILE);

		Enumeration e = bundle.getKeys();

		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			String value = bundle.getString(key);
			global.setProperty(key, value);
		}
	}

	public MsgFormatProperties(Object o) {
		this(o, null);
	}

	public MsgFormatProperties(Object o, String tag) {
		this(o.getClass().getName(), tag);
	}

	public MsgFormatProperties(String initial) {
		this(initial, null);
	}

	public MsgFormatProperties(String initial, String tag) {
		this.className = initial;
		this.tag = tag;

		// Example: initial "Foo" with tag "A" gives the prefix "Foo[A].", while a null tag gives
		// "Foo.".
		if (this.tag == null) this.initial = initial + ".";

		else this.initial = initial + '[' + tag + ']' + '.';

	}

	public String getProperty(String name, String defaultVal) {
		String val = global.getProperty(initial + name);
		// For "Foo[A].port" missing, this retries "Foo.port", so tagged instances inherit untagged
		// settings.
		if (val == null && tag != null) 
			val = global.getProperty(className + "." + name);

		String rval = defaultVal;

		if (val != null) rval = val;

		// Every lookup prints its key and value to standard output, including values that came
		// from the default.
		if(!silent) System.out.println(initial + name + "=" + rval);

		return rval;
	}

	public boolean getProperty(String name, boolean defaultVal) {
		String val = global.getProperty(initial + name);
		if (val == null && tag != null) 
			val = global.getProperty(className + "." + name);

		boolean rval = defaultVal;

		if (val != null) 
			rval = val.toUpperCase().equals("TRUE");

		if(!silent)
			System.out.println(initial + name + "=" + rval);

		return rval;
	}

	public int getProperty(String name, int defaultVal) {
		String val = global.getProperty(initial + name);
		if (val == null && tag != null) 
			val = global.getProperty(className + "." + name);

		int rval = defaultVal;

		// Non-numeric text throws NumberFormatException to the caller.
		if (val != null) rval = Integer.parseInt(val);

		if(!silent)
			System.out.println(initial + name + "=" + rval);

		return rval;
	}

	public static void main(String[] args) {
	}
}
