/*
 * Calls App's bookkeeping methods directly and checks the maps they fill. These are roll-call
 * entries in dianMingVeh, center and alarm records in center_data and center_Warn, and fuel
 * readings per owner. push and fuel build records with a fixed old time, so whether App replaced
 * that time shows up as a plain string compare.
 */
package com.beldetec.main.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * App's rules for roll-call replies, for the live and alarm data kept from center pushes and for fuel data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
	/**
	 * A time far in the past, so any new stamp App writes differs from it.
	 */
	static final String OLD = "2000-01-01 00:00:00";

	@Test
	public void rollCallReplyCountsOnceWithinFifteenMinutes() {
		App app = (App) RuntimeEnvironment.getApplication();
		// No roll call has been made, so a reply does not count.
		assertFalse(app.isDianMingSuc("013800000001"));

		app.addDianMingVeh("013800000001");
		assertFalse(app.isDianMingSuc("013800000002"));
		assertTrue(app.isDianMingSuc("013800000001"));
		// A second reply to the same roll call is false, because the first one used it up.
		assertFalse(app.isDianMingSuc("013800000001"));

		// The window is 15 minutes from the roll call; a late reply still uses the roll call up.
		app.addDianMingVeh("013800000001");
		// Backdates the roll call to 14 minutes ago, which is inside the window.
		app.dianMingVeh.put("013800000001", System.currentTimeMillis() - 14 * 60 * 1000);
		assertTrue(app.isDianMingSuc("013800000001"));
		app.addDianMingVeh("013800000001");
		app.dianMingVeh.put("013800000001", System.currentTimeMillis() - 16 * 60 * 1000);
		assertFalse(app.isDianMingSuc("013800000001"));
		// The expired entry is removed, not just ignored.
		assertFalse(app.dianMingVeh.containsKey("013800000001"));
	}

	@Test
	public void centerDataIsStampedUnlessPositionedOrLastPositionsAndOnlyAlarmsAreKeptAsWarnData() {
		App app = (App) RuntimeEnvironment.getApplication();
		FieldSet_Center unpositioned = push("000000000001", false, false);
		FieldSet_Center positioned = push("000000000002", true, false);
		FieldSet_Center alarm = push("000000000003", false, true);
		app.addCenter_data(unpositioned);
		app.addCenter_data(positioned);
		// A push with a null ip is not stored: only the two real ids end up in center_data, as the
		// size of 2 below shows.
		app.addCenter_data(push(null, false, false));
		app.addWarn_data(unpositioned);
		app.addWarn_data(alarm);

		assertEquals(2, app.center_data.size());
		// Unpositioned data gets a new time, while positioned data keeps its own.
		assertNotEquals(OLD, time(app.center_data.get("000000000001")));
		assertEquals(OLD, time(app.center_data.get("000000000002")));
		// Of the two warn pushes, only the alarm is kept; the unpositioned push without an alarm
		// is dropped.
		assertEquals(1, app.center_Warn.size());
		assertNotEquals(OLD, time(app.center_Warn.get("000000000003")));

		// While the last positions (A4) are coming in, their own times are kept.
		app.isReceA4Data = true;
		app.addCenter_data(push("000000000004", false, false));
		app.addWarn_data(push("000000000005", false, true));
		assertEquals(OLD, time(app.center_data.get("000000000004")));
		assertEquals(OLD, time(app.center_Warn.get("000000000005")));
	}

	@Test
	public void fuelReadingsOfOneOwnerAreMergedWhateverTheSpacesAroundTheName() {
		App app = (App) RuntimeEnvironment.getApplication();
		app.addFuelData(fuel("粤B10001", 40.0));
		app.addFuelData(fuel("粤B10001 ", 38.5));
		// Both readings sit in one list, whichever spelling is used for the lookup.
		assertEquals(Arrays.asList(40.0, 38.5), app.GetFuelData("粤B10001").fuel_oil_list);
		assertEquals(Arrays.asList(40.0, 38.5), app.GetFuelData("粤B10001 ").fuel_oil_list);
	}

	static FuelBean fuel(String owner, double oil) {
		FuelBean fb = new FuelBean();
		fb.sOwnerName = owner;
		fb.fuel_oil_list.add(oil);
		return fb;
	}

	static FieldSet_Center push(String ip, boolean posi, boolean isWarn) {
		CenterDataBean cdb = new CenterDataBean();
		// The ip is set both on the record and on its wrapper.
		cdb.ip = ip;
		cdb.time = OLD;
		cdb.posi = posi;
		cdb.isWarn = isWarn;
		FieldSet_Center fc = new FieldSet_Center();
		fc.ip = ip;
		fc.FieldContext = cdb;
		return fc;
	}

	static String time(FieldSet_Center fc) {
		return ((CenterDataBean) fc.FieldContext).time;
	}
}
