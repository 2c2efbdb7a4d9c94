/*
 * Runs MAS.main as listener lsnr1 on a free port in a daemon thread, then registers and sends one
 * SMS with SmartEchoServerTest's helpers; two answers must come back, the first with Result 0.
 */
package com.rentavo.kt.mcs.process;

import static org.junit.Assert.assertEquals;

import com.rentavo.kt.mcs.EchoKit;
import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.kt.mcs.net.MCSCert;

import java.net.Socket;

import org.junit.Test;

public class MASTest {
	@Test
	public void masAnswersASendWithAnAckAndAReport() throws Exception {
		final int port = EchoKit.freePort();
		EchoKit.daemon(new Runnable() {
			public void run() {
				MAS.main(new String[] { "lsnr1", "127.0.0.1:" + port });
			}
		});
		Socket s = EchoKit.connect(port);
		MCSCert cert = SmartEchoServerTest.register(s);
		StringXML[] answer = SmartEchoServerTest.sendSms(s, cert, "M1", "");
		s.close();
		assertEquals("0", answer[0].getTextOf("Result", 0));
		assertEquals(2, answer.length);
	}
}
