/*
 * Runs MCSClientCmdLine.main under tag cmdtest against the in-process echo and uses a log4j
 * appender on the root logger to count messages that report an ACK or RPT with RSLT=0; three of
 * each must appear within about 15 s.
 */
package com.rentavo.kt.mcs.process;

import static com.rentavo.kt.mcs.EchoKit.*;
import static org.junit.Assert.assertEquals;

import com.rentavo.kt.util.KTProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** MCSClientCmdLine's run against an in-process SmartEchoServer (cert ./mcs_cert/testid.cert). */
public class MCSClientCmdLineTest {
	/**
	 * Synchronized because the appender adds from other threads while count iterates, which it
	 * does holding the list's lock.
	 */
	final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	int count(String tag) {
		int n = 0;
		synchronized (log) {
			// A message counts when it contains, for example, ":[ACK] " and ends in RSLT=0.
			for (String m : log)
				if (m.contains(":" + tag + " ") && m.endsWith("RSLT=0"))
					n++;
		}
		return n;
	}

	@Test
	public void sendsItsThreeMessagesAndLogsTheirAcksAndReports() throws Exception {
		startEcho(null);
		connect(masPort).close();

		String s = "com.rentavo.kt.mcs.net.MCSSelectorThread[cmdtest].", h = "com.rentavo.kt.mcs.net.MCSSocketHandler[cmdtest].";
		KTProperties.global.setProperty(s + "MASWithoutGrant", "true");
		KTProperties.global.setProperty(s + "grantURL", NO_GRANT);
		KTProperties.global.setProperty(h + "loginId", "testid");
		KTProperties.global.setProperty(h + "certFile", "mcs_cert/testid.cert");
		KTProperties.global.setProperty(h + "grantStorageURL", "proxy://127.0.0.1:" + storagePort);
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				log.add(e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		// the MMS attaches ./mms.png
		File png = new File("mms.png");
		// Only a file this test created is deleted afterwards.
		boolean made = !png.exists();
		if (made)
			Files.write(png.toPath(), "picture".getBytes());
		try {
			daemon(() -> MCSClientCmdLine.main(new String[] { "cmdtest", "127.0.0.1", "" + masPort }));
			// 150 rounds of 100 ms give about 15 s.
			for (int i = 0; i < 150 && (count("[ACK]") < 3 || count("[RPT]") < 3); i++)
				Thread.sleep(100);
		} finally {
			if (made)
				png.delete();
		}
		assertEquals(3, count("[ACK]"));
		assertEquals(3, count("[RPT]"));
	}
}
