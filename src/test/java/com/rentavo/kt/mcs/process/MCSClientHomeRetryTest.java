package com.rentavo.kt.mcs.process;

import static com.rentavo.kt.mcs.process.MCSClientHomeKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentavo.kt.mcs.EchoKit;
import com.rentavo.kt.mcs.net.MCSSelectorThread;
import com.rentavo.kt.util.KTProperties;

import org.junit.Test;

/**
 * The echo server acks only the first send of each connection: the second record waits past
 * ackTimeout, the session closes, the record is rolled back and goes out again after reconnect.
 * A session whose connects fail at once keeps trying, and closes each channel that failed.
 */
public class MCSClientHomeRetryTest {

	@Test
	public void unacknowledgedRecordIsSentAgain() throws Exception {
		startEcho("ECHO.ack.skip=1", "ECHO.ack.response=1");
		// over the 1 s the client sleeps after req_auth, which counts against the auth ack
		set("ackTimeout", "2500");
		set("reconnectInterval", "500");
		startHome();
		String first = send("S", "first", null);
		assertEquals("0", result("rcv", 15, first).getSmsRsultTelco().trim());
		String second = send("S", "second", null);
		assertEquals("0", result("rcv", 15, second).getSmsRsultTelco().trim());
	}

	/** a host name that doesn't resolve: the session tries it again each reconnectInterval and closes each channel */
	@Test
	public void unknownHostIsTriedAgain() throws Exception {
		KTProperties home = EchoKit.home("nohost");
		KTProperties.global.put("com.rentavo.kt.mcs.process.MCSClientHome[nohost].reconnectInterval", "100");
		int before = EchoKit.sockets();
		MCSSelectorThread session = EchoKit.session(home, "nohost", null, "nohost.invalid", 80);
		Thread.sleep(3500);
		assertTrue("session ended", session.isAlive());
		session.shutdown();
		session.join(2000);
		assertEquals(before, EchoKit.sockets());
	}
}
