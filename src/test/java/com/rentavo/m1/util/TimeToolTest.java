/*
 * Checks TimeTool's HHmmss service window, which includes both ends and can wrap past midnight,
 * and the round trip between time and text.
 */
package com.rentavo.m1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeToolTest {

	@Test
	public void serviceWindowIncludesBothEdges() {
		// The window's start and end times both count as in service.
		assertFalse(TimeTool.isOutOfService("020000", "085959", "020000"));
		assertFalse(TimeTool.isOutOfService("020000", "085959", "085959"));
		assertTrue(TimeTool.isOutOfService("020000", "085959", "015959"));
		assertTrue(TimeTool.isOutOfService("020000", "085959", "090000"));
		// a window over midnight
		assertFalse(TimeTool.isOutOfService("220000", "030000", "230000"));
		assertTrue(TimeTool.isOutOfService("220000", "030000", "120000"));
		// unlimited or unset
		assertFalse(TimeTool.isOutOfService("000000", "000000", "120000"));
		assertFalse(TimeTool.isOutOfService("      ", "      ", "120000"));
	}

	@Test
	public void timeTextRoundTrips() {
		String now = TimeTool.ymdhms();
		// Formatting the parsed text is expected to give the same seconds-precision string.
		assertEquals(now, TimeTool.ymdhms(TimeTool.toTime(now)));
		// Dashed dates are not the expected format, and toTime gives 0 for them.
		assertEquals(0, TimeTool.toTime("2011-03-05"));
	}
}
