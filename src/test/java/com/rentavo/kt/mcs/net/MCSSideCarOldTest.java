/*
 * Writes a short handler log, runs statLog on it while capturing System.out, and checks that
 * exactly two status lines are printed. The log holds two submits, their acks, one report with its
 * ack, and a later ping.
 */
package com.rentavo.kt.mcs.net;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** statLog replays a handler's log (as Log4jConf lays it out for a 9-character tag). */
public class MCSSideCarOldTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void statLogCountsSubmitsAcksAndReports() throws Exception {
		// The prefix stops inside the minutes, so each line supplies the last digit. "0:00.000"
		// gives 10:00:00.000 and "1:05.000" gives 10:01:05.000.
		String p = "mcstask01:2024-05-02 10:0";
		File log = tmp.newFile("mcstask01.log");
		Files.write(log.toPath(), Arrays.asList(
				p + "0:00.000 STARTING... mcstask01 24048 >>>>>",
				p + "0:00.000 mcstask01#0:[SMS] K1,01000000001",
				p + "0:00.100 mcstask01#0:[SMS] K2,01000000002",
				p + "0:00.200 mcstask01#0:[ACK] K1,J1,0,w=100",
				p + "0:00.300 mcstask01#0:[ACK] K2,J2,0,w=100",
				p + "0:01.000 mcstask01#0:[RPT] K1,J1,01000000001,0,LGT",
				p + "0:01.000 mcstask01#0:[RAK] K1,J1,01000000001",
				// a minute later it prints again; both submits are then older than npTTL0 (40 s)
				p + "1:05.000 mcstask01#0:[PNG] OK"));

		// System.out is restored in the finally block, so later tests print to the console even if
		// statLog throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MCSSideCarOld.statLog(log.getPath());
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().trim().split("\n");
		// The first line is printed on the acks and the second on the ping. By the ping, both
		// submits appear as S=2/0/0 alongside the one report.
		assertTrue(buf.toString(), lines.length == 2 && lines[0].contains("on ACK") && lines[0].contains("S=0/0/2,R=0/0/0"));
		assertTrue(lines[1], lines[1].contains("on PNG") && lines[1].contains("S=2/0/0,R=1/0/0,T=1/0/0,A=2,out=0"));
	}
}
