package com.rentavo.kt.mcs.net;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MCS cipher and auth ticket. A cert file is a properties file holding AES-128 keys as
 * key.&lt;n&gt;=&lt;32 hex digits&gt; and index=&lt;n&gt;, the key the client uses (default 0).
 * The client makes a ticket under that key and sends it with the index; the data key of the
 * session is SHA-256(cert key + ticket), so a server that loads the same file at that index and
 * is given the ticket reaches the same key. Data is AES/CBC with a random IV, sent as base64
 * (IV first), which holds no '<', '&amp;', '$' or '\'.
 */
public class MCSCert {
	byte[] certKey = null;
	SecretKeySpec dataKey = null;
	int certIndex = 0;
	String lastTicket = "";

	/** Client side: loads the file and the key it names with index=. false when it can't. */
	public boolean init(String certFile) {
		Properties p = load(certFile);
		return p != null && init(p, Integer.parseInt(p.getProperty("index", "0").trim()));
	}

	/** Server side: loads the key at index from the file. */
	public boolean init(String certPath, int index) {
		Properties p = load(certPath);
		return p != null && init(p, index);
	}

	boolean init(Properties p, int index) {
		String hex = p.getProperty("key." + index, "").trim();
		if (!hex.matches("[0-9a-fA-F]{32}"))
			return false;
		certKey = new byte[16];
		for (int i = 0; i < 16; i++)
			certKey[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		certIndex = index;
		dataKey = new SecretKeySpec(certKey, "AES");
		return true;
	}

	static Properties load(String path) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	/** Makes the ticket under the cert key and sets the session's data key from it. */
	public void newAuthTicket64MCS(String loginID, String loginPwd, String endUserID, String serverTime, String oneTimePwd) {
		dataKey = new SecretKeySpec(certKey, "AES");
		lastTicket = encryptData(loginID + "\t" + loginPwd + "\t" + endUserID + "\t" + serverTime + "\t" + oneTimePwd);
		setAuthKey(lastTicket);
	}

	public String getLastAuthTicket64() {
		return lastTicket;
	}

	public int getUsedCertIndex() {
		return certIndex;
	}

	/** Server side: the data key the client set with this ticket. */
	public void setAuthKey(String authTicket) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(certKey);
			dataKey = new SecretKeySpec(Arrays.copyOf(md.digest(authTicket.getBytes("UTF-8")), 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encryptData(String plain) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, dataKey, new IvParameterSpec(iv));
			byte[] enc = c.doFinal(plain.getBytes("UTF-8"));
			byte[] out = Arrays.copyOf(iv, 16 + enc.length);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "" for null or for text that is not this key's cipher text. */
	public String decryptData(String enc) {
		try {
			byte[] in = Base64.getDecoder().decode(enc.trim());
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, dataKey, new IvParameterSpec(in, 0, 16));
			return new String(c.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Hex MD5 of the file's contents, "" when it can't be read. */
	public static String md5hex(String filePath) {
		try (InputStream in = new FileInputStream(filePath)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				md.update(buf, 0, n);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
