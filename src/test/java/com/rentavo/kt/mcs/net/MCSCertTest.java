/*
 * Round-trips data through two MCSCert objects that load the same cert. It also checks that init
 * fails for an empty path or a missing cert file.
 */
package com.rentavo.kt.mcs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MCSCertTest {

	/** The client's ticket gives the server that loads the same cert the client's data key. */
	@Test
	public void serverOnSameCertDecryptsWhatClientEncrypts() {
		MCSCert client = new MCSCert();
		assertTrue(client.init("mcs_cert/testid.cert"));
		client.newAuthTicket64MCS("testid", "testid!", "testid", "20240101120000", "OTP1");

		MCSCert server = new MCSCert();
		// The server must load the same cert index the client used. The ticket then gives it the
		// client's data key.
		server.init("mcs_cert/testid.cert", client.getUsedCertIndex());
		server.setAuthKey(client.getLastAuthTicket64());

		String text = "안녕하세요 <내일> 10시 & 50% 할인";
		String enc = client.encryptData(text);
		// The ciphertext must contain no '<', '&', '$' or backslash.
		assertFalse(enc.matches(".*[<&$\\\\].*"));
		assertEquals(text, server.decryptData(enc));
		// Empty text round-trips to "" and not null. The last check runs in the other direction,
		// from server to client.
		assertEquals("", server.decryptData(client.encryptData("")));
		assertEquals("01012345678", client.decryptData(server.encryptData("01012345678")));
	}

	@Test
	public void unsetOrMissingCertFileFailsInit() {
		assertFalse(new MCSCert().init(""));
		assertFalse(new MCSCert().init("mcs_cert/nobody.cert"));
	}
}
