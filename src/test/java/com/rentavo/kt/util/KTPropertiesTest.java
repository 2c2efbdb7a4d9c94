/*
 * Checks how KTProperties looks up keys and loads files, through the test's assertions. The first
 * test sets keys in the shared global table, each one more specific than the last, and expects
 * each to win over the one before. The second test feeds the loader a temporary file that uses an
 * include, conditional blocks, variables and an encrypted value.
 */
package com.rentavo.kt.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import com.rentavo.m1.util.Crypto;

public class KTPropertiesTest {

	@Test
	public void lookupGoesTagBaseClassParentThenBareKey() {
		KTProperties papa = new KTProperties("t.papa", "A#1");
		KTProperties me = new KTProperties("t.me", "A#1", papa);
		// global is static, so keys set here stay for later tests in the same JVM.
		KTProperties.global.setProperty("k5", "bare");
		assertEquals("bare", me.getProperty("k5", "none"));
		KTProperties.global.setProperty("t.papa.k5", "parent");
		assertEquals("parent", me.getProperty("k5", "none"));
		KTProperties.global.setProperty("t.me.k5", "class");
		assertEquals("class", me.getProperty("k5", "none"));
		// The value is stored with spaces around it and is expected back trimmed.
		KTProperties.global.setProperty("t.me[A].k5", " base ");
		assertEquals("base", me.getProperty("k5", "none"));
		KTProperties.global.setProperty("t.me[A#1].k5", "7");
		// The full tag "A#1" outranks the base "A", and with an int default the text "7" comes
		// back as the int 7.
		assertEquals(7, me.getProperty("k5", 0));
		// without a parent the bare key is not read
		KTProperties.global.setProperty("k6", "bare");
		assertEquals("none", new KTProperties("t.me", "A#1").getProperty("k6", "none"));
	}

	@Test
	public void loadsIncludeIfElseAndVariables() throws Exception {
		File dir = Files.createTempDirectory("ktp").toFile();
		Files.write(new File(dir, "inc.properties").toPath(), "os=linux\n".getBytes());
		Crypto crypto = new Crypto();
		crypto.init();
		// The include brings in os=linux. So if.os=linux keeps mode=L, and if.os=win falls to its
		// else and gives win=no. $(home) expands to give "/h/bin". The key ".pwd" after db=x is
		// expected to be stored as db.pwd, with the $(M1PWD:...) value decrypted back to plain
		// text.
		String text = "include=inc.properties\n"
				+ "if.os=linux\nmode=L\nelse.os\nmode=W\nendif.os\n"
				+ "if.os=win\nwin=yes\nelse.os\nwin=no\nendif.os\n"
				+ "home=/h\npath=$(home)/bin\n"
				+ "db=x\n.pwd=$(M1PWD:" + crypto.encryptData("비밀pw") + ")\n";
		File main = new File(dir, "main.properties");
		Files.write(main.toPath(), text.getBytes("UTF-8"));
		Properties props = new Properties();
		new KTProperties.PropertiesV2().load(main, props);
		assertEquals("L", props.getProperty("mode"));
		assertEquals("no", props.getProperty("win"));
		assertEquals("/h/bin", props.getProperty("path"));
		assertEquals("비밀pw", props.getProperty("db.pwd"));
	}
}
