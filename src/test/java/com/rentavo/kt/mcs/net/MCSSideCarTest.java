/*
 * Checks MCSSideCar in two ways. First, statLog replays a log file through the rate checks, with
 * System.out captured. Second, submits and reports are registered directly and validate then
 * returns a verdict.
 */
package com.rentavo.kt.mcs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The delivery patroller's rate checks, and statLog replaying a handler's log through them. */
public class MCSSideCarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the lines to a fresh temp file and runs statLog on it. It returns the trimmed output
	 * and restores System.out even on failure.
	 */
	String statLog(String... lines) throws Exception {
		File log = tmp.newFile();
		Files.write(log.toPath(), Arrays.asList(lines));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MCSSideCar.statLog(log.getPath());
		} finally {
			System.setOut(out);
		}
		return buf.toString().trim();
	}

	@Test
	public void statLogFlagsSubmitsLeftWithoutReports() throws Exception {
		String p = "mcstask01:2024-05-02 10:00:";
		String[] lines = new String[22];
		for (int i = 0; i < 21; i++)
			lines[i] = p + "00.0" + (10 + i) + " mcstask01#0:[SMS] K" + i + ",01000000001";
		lines[21] = p + "11.000 mcstask01#0:[PNG] OK";
		String out = statLog(lines);
		assertTrue(out, out.contains("TEST:[SCR]") && out.contains("TEST:2024-05-02 10:00:11.000"));
		// The summary gives the first and last timestamps and the count of 22 lines read.
		assertTrue(out, out.endsWith("START 2024-05-02 10:00:00.010 ENDS 2024-05-02 10:00:11.000 lines=22"));
	}

	@Test
	public void failedReportsOfOneTelcoSlowTheSending() throws Exception {
		MCSSideCar s = new MCSSideCar();
		s.bOn = true;
		// all reported: SKT's succeed, KTF's fail
		for (int i = 0; i < 30; i++) {
			// Each of the 30 keys is submitted at 1000 and reported at 2000. The even keys get
			// "01"/SKT and the odd keys get "02"/KTF, so each group has 15.
			s.regSubmit("K" + i, "01", 1000);
			s.regReport("K" + i, i % 2 == 0 ? "01" : "02", i % 2 == 0 ? "SKT" : "KTF", 2000);
		}
		// At time 12000, 10 s after the reports, validate must return -3 and getTp10sMax must read
		// 10.
		assertEquals(-3, s.validate("LOG", 12000, true));
		assertEquals(10, s.getTp10sMax());
	}
}
