/*
 * Loads one configuration file from the classpath into the shared static `global` when the class
 * is first used, and gives each instance a scoped view of it. The static initializer picks the
 * file name. It then hands the file to `PropertiesV2`, which parses comments, backslash
 * continuations, `$(...)` substitutions, `include`, and `if.`/`else.`/`endif.` blocks. Each
 * instance builds a key prefix from a class name and optional tag. Its getters walk a fallback
 * chain through tagged, base and untagged keys and then through parent instances.
 */
package com.rentavo.kt.util;

import com.rentavo.m1.util.Crypto;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KTProperties {

	/**
	 * Line-oriented parser that writes into a caller-supplied `Properties`. `loadedFiles` and
	 * `ifStack` are fields, so they are shared across nested `include` loads made through the same
	 * instance.
	 */
	public static class PropertiesV2 {
		class IfClause {
			String key = "";
			/**
			 * `isOpen` is set to true on creation and never cleared, so a clause on the stack
			 * always filters lines.
			 */
			boolean isOpen = true;
			boolean isTrue = false;
		}
		Hashtable<String ,String> loadedFiles = new Hashtable<String, String>();
		/**
		 * Index 0 is the innermost open clause; clauses are pushed and popped at index 0.
		 */
		ArrayList<IfClause> ifStack = new ArrayList<KTProperties.PropertiesV2.IfClause>();

		Crypto crypto = new Crypto();
		public PropertiesV2() {
			crypto.init();
		}
		
		/**
		 * Expands `$(prefix:value)`. The prefix `M1PWD` goes straight to `crypto.decryptData`. Any
		 * other prefix is resolved by reflection from the properties `namespace.<prefix>.class`,
		 * `.method`, `.static` and `.nullretry`. These default to this class's name, `decrypt`,
		 * instance call and no retry.
		 */
		protected String resolveNSValue(String prefix, String value, Properties props) {
			if (prefix.equals("M1PWD")) {
				return crypto.decryptData(value);
			}
			String cls = props.getProperty("namespace." + prefix + ".class", this.getClass().getName());
			String mthd = props.getProperty("namespace." + prefix + ".method", "decrypt");
			String istatic = props.getProperty("namespace." + prefix + ".static", "false");
			String nullretry = props.getProperty("namespace." + prefix + ".nullretry", "false");
			String retvalue = null;
			// This loop runs once unless `nullretry` is "true". In that case it repeats every 5
			// seconds until the call yields a non-blank string. Any exception leaves `retvalue` as
			// it was, which is null on the first pass.
			while (true) {
				try {
					Class c = Class.forName(cls);
					Method m = c.getMethod(mthd, String.class);
					if (istatic.trim().equals("true")) {
						Object v = m.invoke(null, value);
						retvalue = v.toString();
					} else {
						Object o = c.newInstance();
						Object v = m.invoke(o, value);
						retvalue = v.toString();
					}
				} catch(ClassNotFoundException e) {
					e.printStackTrace();
				} catch(SecurityException e) {
					e.printStackTrace();
				} catch(NoSuchMethodException e) {
					e.printStackTrace();
				} catch (Exception e) {
					//InvocationTargetException, IllegalAccessException, IllegalArgumentException
					e.printStackTrace();
				}
				// `&&` binds tighter than `||`, so this breaks when the result is non-blank or
				// when retry is off.
				if (retvalue != null && !retvalue.trim().equals("") || !nullretry.equals("true")) break;
				try {System.out.println("Decryption값이 null이거나 empty여서 5초후 재시도 합니다.");Thread.sleep(5000);} catch(InterruptedException e) { e.printStackTrace();}
			}
			return retvalue;
		}
		/**
		 * Matches `$(`, then one or more characters other than `(` and `$`, then `)`; for example
		 * `$(HOME)` or `$(M1PWD:abc)`.
		 */
		Pattern patVar = Pattern.compile("\\$\\([^\\(\\$]+\\)");
		/**
		 * Expands one placeholder per pass until none match. `String.replace` substitutes every
		 * occurrence of that placeholder at once. Inserted text is rescanned, so a value that
		 * itself holds `$(x)` is expanded too. Unknown keys become "". For example, with HOME=/u,
		 * "$(HOME)/bin" becomes "/u/bin".
		 */
		public String replaceVars(String value, Properties props) {
			if (value.indexOf("$") < 0) {
				return value; 
			}
			value = value.trim();
			while (true) {
				Matcher m = patVar.matcher(value);
				if (!m.find()) break;
				String sKey = value.substring(m.start(), m.end());
				String sValue = "";
				int nssep = sKey.indexOf(":");
				// A colon marks the namespace form. For `$(M1PWD:abc)`, `nssep` is 7, the prefix
				// is "M1PWD" and the remainder is "abc".
				if (nssep > 1) {
					String prefix = sKey.substring(2, nssep);
					String remains = sKey.substring(nssep + 1, sKey.length() - 1);
					sValue = resolveNSValue(prefix, remains, props);
				} else {
					sValue = props.getProperty(sKey.substring(2, sKey.length() - 1).trim());
				}
				if (sValue==null) {
					sValue = "";
				}
				value = value.replace(sKey, sValue);
			}
			return value;
		}

		/**
		 * Each absolute path is loaded at most once per parser instance. A repeat only prints a
		 * message and returns.
		 */
		public void load(File propFile, Properties props) throws IOException {
			if (propFile == null || !propFile.exists()) return;
			if (loadedFiles.get(propFile.getAbsolutePath())!=null) {
				System.out.println("already loaded ." + propFile.getAbsolutePath());
				return;
			}
			loadedFiles.put(propFile.getAbsolutePath(), propFile.getAbsolutePath());
			
			//System.getenv
			Iterator<Map.Entry<String, String>> itr = System.getenv().entrySet().iterator();
			while(itr.hasNext()) {
				Map.Entry<String, String> s = itr.next();
				props.put(s.getKey(), s.getValue());
			}
			
			LineNumberReader lReader = new LineNumberReader(new FileReader(propFile));
			String line = "";
			String context = "";
			String finLine = "";
			while((line=lReader.readLine()) != null) {
				// Inside a false clause, every line is dropped except its own `endif.<key>` or
				// `else.<key>`. This also means nested `if.` lines in a false block are never
				// pushed.
				if (ifStack.size() > 0) {
					IfClause ifc = ifStack.get(0);
					if (ifc.isOpen) {
						if (!ifc.isTrue&&!(line.trim().startsWith("endif." + ifc.key) || line.trim().startsWith("else." + ifc.key))) continue;
					}
				}
				if (line.trim().startsWith("#")) {
					continue;
				}
				// A trailing backslash joins the next physical line. The comment check above still
				// applies to each physical line separately.
				if (line.endsWith("\\")) {
					finLine += line.substring(0, line.length() - 1);
					continue;
				}
				finLine += line;

				// The key is trimmed, but the value keeps its surrounding spaces. "a = b"
				// therefore stores " b".
				int ieq = finLine.indexOf("=");
				if (ieq>=0) {
					String key = finLine.substring(0, ieq).trim();
					String value = finLine.substring(ieq + 1, finLine.length());
					key = replaceVars(key, props);
					value = replaceVars(value, props);
					// Included paths are resolved against the including file's directory, and the
					// included file is loaded into the same `props`.
					if (key.equals("include")) {
						System.out.println("load "+ value);
						load(new File(propFile.getParent(),value), props);
					} else if(key.startsWith("if.")) { 
						String ifKey = key.substring(3);
						String testVal = props.getProperty(ifKey, ""); 
						IfClause ifc = new IfClause();
						ifc.key = ifKey;
						ifc.isOpen = true;
						ifc.isTrue = testVal.equals(value);
						ifStack.add(0, ifc);
					} else  {
						// A key starting with "." is relative to the last absolute key. After
						// "db=x", the line ".user=y" stores "db.user".
						if (key.startsWith(".")) {
							key = context + key;
						} else {
							context = key;
						}
						props.put(key, value);
					}
				} else if (!finLine.trim().equals("")) {
					String key = finLine.trim();
					if (key.startsWith("endif.")) {
						String ifKey = key.substring(6);
						IfClause ifc = (ifStack.size()>0)?ifStack.get(0):null;
						if (ifc==null || !ifc.key.equals(ifKey)) {
							if (ifc==null) {
								System.out.println(key + " 불일치");
							} else if (!ifc.key.equals(ifKey)) {
								System.out.println(key + " 불일치 <> " + ifc.key);
							}
						} else {
							ifStack.remove(0);
						}
					} else if (key.startsWith("else.")) {
						String ifKey = key.substring(5);
						IfClause ifc = (ifStack.size()>0)?ifStack.get(0):null;
						if (ifc==null || !ifc.key.equals(ifKey)) {
							if (ifc==null) {
								System.out.println(key + " 불일치");
							} else if (!ifc.key.equals(ifKey)) {
								System.out.println(key + " 불일치 <> " + ifc.key);
							}
						} else {
							ifc.isTrue = !ifc.isTrue;
						}
					} else {
						key = replaceVars(finLine.trim(), props);
						context = key;
						props.put(key, "");
					}
				} 
				finLine = "";
			}
			lReader.close();
		}
	}
	static String PROP_FILE = "class";

	static String WIN_PROP_FILE = "ktxshot";
	static String UNIX_PROP_FILE = "ktxshot";
	public static Properties global = new Properties();

	private String initial = null;
	private String initialBase = null;
	private String tag = null;
	private String className = "";
	public static boolean silent = false;
	private KTProperties parent = null;

	static {
		// The system property `m1.kt.config.file` overrides the base name, which is otherwise
		// chosen from `os.name`.
		String propfile = System.getProperty("m1.kt.config.file", "");
		if (propfile != null && !propfile.equals("")) {
			PROP_FILE = propfile;
		} else if (System.getProperty("os.name").equals("Windows XP")
				|| System.getProperty("os.name").equals("Windows 2000")) {
			PROP_FILE = WIN_PROP_FILE;
		} else {
			PROP_FILE = UNIX_PROP_FILE;
		}

		String clspath = System.getProperty("java.class.path");
		String[] pathes = clspath.split(System.getProperty("path.separator"));
		File pFile=null;
		String prop_file = null;
		prop_file = PROP_FILE + ".properties";
		
		// When no explicit file is set and `M1_UNAME` is non-empty, `<base>.<M1_UNAME>.properties`
		// is searched for first. Otherwise, or if it is not found, `<base>.properties` is used.
		// Each search takes the first classpath entry containing the file.
		if (System.getProperty("m1.kt.config.file", "").equals("")) {
			if (System.getenv("M1_UNAME")!=null && !System.getenv("M1_UNAME").equals("")) {
				prop_file = PROP_FILE + "." + System.getenv("M1_UNAME") + ".properties";
				
				for(String p : pathes) {
					File f = new File(new File(p), prop_file);
					if (f.exists()){
						pFile = f;
						break;
					}
				}
			}
		}
		if (pFile==null) {
			prop_file = PROP_FILE + ".properties";
			for(String p : pathes) {
				File f = new File(new File(p), prop_file);
				if (f.exists()){
					pFile = f;
					break;
				}
			}
		}
		// If no file is found, `pFile` is null, `load` returns at once, and `global` stays empty.
		PropertiesV2 v2 = new PropertiesV2();
		try {
			v2.load(pFile, global);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public KTProperties(Object o) {
		this(o, null);
	}

	public KTProperties(Object o, String tag) {
		this(o.getClass().getName(), tag);
	}

	public KTProperties(Object o, String tag, KTProperties parent) {
		this(o.getClass().getName(), tag, parent);
	}

	public KTProperties(String initial) {
		this(initial, null);
	}

	public KTProperties(String initial, String tag) {
		this(initial, tag, null);
	}

	/**
	 * With initial "me" and tag "A#1", the primary prefix is "me[A#1]." and the base prefix is
	 * "me[A].". A tag without "#" leaves `initialBase` null.
	 */
	public KTProperties(String initial, String tag, KTProperties parent) {
		className = initial;
		this.tag = tag;
		if (this.tag == null) {
			this.initial = initial + ".";
		} else {
			this.initial = initial + '[' + tag + ']' + '.';

			int pos = tag.indexOf("#");
			if (pos >= 0) {
				this.initialBase = initial + '[' + tag.substring(0, pos) + ']'
						+ '.';
			}
		}
		this.parent = parent;
	}

	/**
	 * Lookup order is tagged key, then base-tag key, then untagged `className.name` (tagged
	 * instances only), then the parent's whole chain, then the bare name. The bare name is
	 * consulted only when a parent exists, so a root instance never reads unprefixed keys.
	 */
	private String getProperty(String name) {
		String val = global.getProperty(initial + name);
		if ((val == null) && (tag != null) && (initialBase != null)) {
			val = global.getProperty(initialBase + name);
		}
		if ((val == null) && (tag != null)) {
			val = global.getProperty(className + "." + name);
		}
		if ((val == null) && (parent != null)) {
			val = parent.getProperty(name);
		}
		if ((val == null) && (parent != null)) {
			val = global.getProperty(name);
		}
		return val;
	}

	private String getGlobalProperty(String name) {
		String val = global.getProperty(name);
		return val;
	}

	/**
	 * Reads the unprefixed key but logs it with this instance's prefix. The value is trimmed, and
	 * a missing key returns the default.
	 */
	public String getGlobalProperty(String name, String defaultVal) {
		String val = getGlobalProperty(name);
		String rval = defaultVal;
		if (val != null) {
			rval = val.trim();
		}
		if (!silent)
			System.out.println(initial + name + "=" + rval);
		return rval;

	}

	/**
	 * Yields true only for "true" in any letter case. Any other non-empty value gives false, while
	 * a missing or empty value keeps the default.
	 */
	public boolean getGlobalProperty(String name, boolean defaultVal) {
		String val = getGlobalProperty(name);
		boolean rval = defaultVal;
		try {
			if ((val != null) && (!val.equals(""))) {
				rval = val.trim().toUpperCase().equals("TRUE");
			}
		} catch (Exception e) {
			System.out.println("설정 로딩중 오류 = " + initial + name);
			e.printStackTrace();
		}
		if (!silent)
			System.out.println(initial + name + "=" + rval);
		return rval;
	}

	/**
	 * A value that is not an integer prints an error and keeps the default.
	 */
	public int getGlobalProperty(String name, int defaultVal) {
		String val = getGlobalProperty(name);
		int rval = defaultVal;
		try {
			if ((val != null) && (!val.equals(""))) {
				rval = Integer.parseInt(val.trim());
			}
		} catch (Exception e) {
			System.out.println("설정 로딩중 오류 = " + initial + name);
			e.printStackTrace();
		}
		if (!silent)
			System.out.println(initial + name + "=" + rval);
		return rval;
	}
	
	public String getProperty(String name, String defaultVal) {
		String val = getProperty(name);
		String rval = defaultVal;
		if (val != null) {
			rval = val.trim();
		}
		if (!silent)
			System.out.println(initial + name + "=" + rval);
		return rval;

	}

	public boolean getProperty(String name, boolean defaultVal) {
		String val = getProperty(name);
		boolean rval = defaultVal;
		try {
			if ((val != null) && (!val.equals(""))) {
				rval = val.trim().toUpperCase().equals("TRUE");
			}
		} catch (Exception e) {
			System.out.println("설정 로딩중 오류 = " + initial + name);
			e.printStackTrace();
		}
		if (!silent)
			System.out.println(initial + name + "=" + rval);
		return rval;
	}

	public int getProperty(String name, int defaultVal) {
		String val = getProperty(name);
		int rval = defaultVal;
		try {
			if ((val != null) && (!val.equals(""))) {
				rval = Integer.parseInt(val.trim());
			}
		} catch (Exception e) {
			System.out.println("설정 로딩중 오류 = " + initial + name);
			e.printStackTrace();
		}
		if (!silent)
			System.out.println(initial + name + "=" + rval);
		return rval;
	}

	/**
	 * Resolves "name" through three chained instances. Grand-papa is the end of the chain, so the
	 * unprefixed "name" is read only on the way through me and papa.
	 */
	public static void main(String[] args) {
		KTProperties grand_papa = new KTProperties("grand-papa", "A#1");
		KTProperties papa = new KTProperties("papa", "A#1", grand_papa);
		KTProperties me = new KTProperties("me", "A#1", papa);
		System.out.println(me.getProperty("name", "noname"));
	}
}
