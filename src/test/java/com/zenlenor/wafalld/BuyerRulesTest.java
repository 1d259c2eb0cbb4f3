/*
 * Plain JUnit checks, with no Android screens, of the countdown text, lot parsing and expiry, and
 * user parsing with its insured amount.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlenor.wafalld.beans.Lot;
import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;

/** Rules under the buyer's sign-in and lots: countdown text, lots and their end, the user's figures. */
public class BuyerRulesTest {

	@Test
	public void chronometerShowsDaysHoursMinutesOnlyWhenPresent() {
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, so one day, one hour, one minute and
		// one second. 172805000 ms is two days and five seconds, with the zero hours and minutes
		// left out. 999 ms rounds down to 00s.
		assertEquals("1Jour 01h 01m 01s", Utils.getChronometerValue(null, 90061000L));
		assertEquals("2Jours 05s", Utils.getChronometerValue(null, 172805000L));
		assertEquals("00s", Utils.getChronometerValue(null, 999L));
	}

	@Test
	public void lotsParseSkippingNonObjectsAndExpireOncePast() throws Exception {
		// The bare 7 is not an object, so getJSONObject throws and it is skipped, leaving two
		// lots. The first lot ended long ago; the second ends far in the future.
		ArrayList<Lot> lots = Lot.parseBundles(new JSONArray("[{\"id\":4,\"type\":\"auction\",\"number\":1,"
				+ "\"start_date\":\"2020-06-01 09:00:00\",\"end_date\":\"2020-06-30 18:00:00\"},7,"
				+ "{\"id\":1,\"type\":\"submit\",\"number\":2,"
				+ "\"start_date\":\"2025-01-06 09:00:00\",\"end_date\":\"2999-12-31 18:00:00\"}]"));
		assertEquals(2, lots.size());
		assertEquals("submit", lots.get(1).getType());
		assertTrue(lots.get(0).hasExpired());
		assertFalse(lots.get(1).hasExpired());
	}

	@Test
	public void userParsingAndInsuredAmount() {
		assertNull(User.parseUser(""));
		User user = User.parseUser("{\"role\":\"Acheteur\",\"first_name\":\"A\",\"last_name\":\"B\","
				+ "\"email_address\":\"a@b.c\",\"insured_amount\":\"5000 Dh\"}");
		// Removing Dh leaves "5000 ", and Double.parseDouble ignores the trailing space.
		assertEquals(5000, user.getInsuredAmmountNumber(), 0);
		// Without an insured amount it stays the text "null", which counts as 0.
		assertEquals(0, User.parseUser("{\"role\":\"Acheteur\",\"first_name\":\"A\",\"last_name\":\"B\","
				+ "\"email_address\":\"a@b.c\"}").getInsuredAmmountNumber(), 0);
	}
}
