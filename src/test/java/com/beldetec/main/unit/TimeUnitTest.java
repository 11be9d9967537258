/*
 * Checks two helpers of TimeUnit.instance: compareTimeByDay cuts a range into one [start, end]
 * pair per calendar day, and compareTime accepts only a start strictly earlier than the end.
 */
package com.beldetec.main.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The per-day split and the order check that history and report queries rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimeUnitTest {

	@Test
	public void rangeIsSplitIntoOneRequestPerDay() {
		// This range crosses the 2024 leap day, so it gives three pieces. Inner day boundaries
		// start at 00:00:01 and end at 23:59:59, while the outer ends keep the given times.
		List<String[]> days = TimeUnit.instance.compareTimeByDay("2024-02-28 15:30:00", "2024-03-01 08:05:09");
		assertEquals(3, days.size());
		assertArrayEquals(new String[] { "2024-02-28 15:30:00", "2024-02-28 23:59:59" }, days.get(0));
		assertArrayEquals(new String[] { "2024-02-29 00:00:01", "2024-02-29 23:59:59" }, days.get(1));
		assertArrayEquals(new String[] { "2024-03-01 00:00:01", "2024-03-01 08:05:09" }, days.get(2));

		// A range within one day comes back unchanged as a single pair.
		List<String[]> one = TimeUnit.instance.compareTimeByDay("2024-05-01 13:00:00", "2024-05-01 14:00:00");
		assertEquals(1, one.size());
		assertArrayEquals(new String[] { "2024-05-01 13:00:00", "2024-05-01 14:00:00" }, one.get(0));

		// A start after the end gives an empty list.
		assertTrue(TimeUnit.instance.compareTimeByDay("2024-05-02 00:00:00", "2024-05-01 23:00:00").isEmpty());
	}

	@Test
	public void onlyAStrictlyEarlierStartPasses() {
		assertTrue(TimeUnit.instance.compareTime("2024-05-01 09:59:59", "2024-05-01 10:00:00"));
		assertFalse(TimeUnit.instance.compareTime("2024-05-01 10:00:00", "2024-05-01 10:00:00"));
		assertFalse(TimeUnit.instance.compareTime("2024-05-02 00:00:00", "2024-05-01 23:59:59"));
		// A start with no time part also fails.
		assertFalse(TimeUnit.instance.compareTime("2024-05-01", "2024-05-02 10:00:00"));
	}
}
