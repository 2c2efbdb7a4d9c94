package com.rentavo.kt.mcs.process;

import static com.rentavo.kt.mcs.process.MCSClientHomeKit.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The echo server acks only the first send of each connection: the second record waits past
 * ackTimeout, the session closes, the record is rolled back and goes out again after reconnect.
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
}
