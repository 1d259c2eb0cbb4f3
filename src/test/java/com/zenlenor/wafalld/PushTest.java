/*
 * Plays the push flow by broadcasting the c2dm intents with the app's package as category. The
 * first test checks three things: signing in asks Play services to register with the sender id, a
 * REGISTRATION broadcast stores the token in shared preferences, and a later main screen sends
 * that token to the server. The second test checks that a RECEIVE message updates the open details
 * screen only when it names that vehicle.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Play services' messages, played by broadcasting its intents. */
public class PushTest extends StandInTest {

	private static final String BUYER = "buyer@example.com";

	private static void broadcast(String action, String... extras) {
		Intent intent = new Intent(action).addCategory("com.zenlenor.wafalld");
		// Extras are read as key/value pairs, so an odd count makes extras[i + 1] run past the
		// array.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// A condition that is already true makes waitUntil idle the main looper once, so the
		// receiver's main-thread work is done before the caller asserts.
		waitUntil(() -> true);
	}

	@Test
	public void registrationIdIsAskedForStoredAndSentToTheServer() {
		Application app = RuntimeEnvironment.getApplication();
		signIn(BUYER, "buyer123", ActivityMain.class);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gms", register.getPackage());
		assertEquals(Constants.SENDER_ID, register.getStringExtra("sender"));

		broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "token-42");
		assertEquals("token-42", Utils.readTokenFromSharedPreferences(app));

		// A new main activity, built without the sign-in screen, sends the stored token; waitUntil
		// polls the server record until it matches.
		Robolectric.buildActivity(ActivityMain.class).setup();
		waitUntil(() -> "token-42".equals(server.users.get(BUYER).token));
	}

	@Test
	public void bidMessageUpdatesTheOpenAuction() {
		ActivityVehiculeDetails details = VehiculeDetailsTest.details(0);

		// Vehicle 999 is not the open one (lot 0 opens vehicle 101), so the price must not turn
		// into "1".
		broadcast("com.google.android.c2dm.intent.RECEIVE", "vehicle_id", "999", "binding_rank", "9", "current_price", "1");
		TextView price = details.findViewById(R.id.current_bid_all);
		assertTrue(!price.getText().toString().equals("1"));

		broadcast("com.google.android.c2dm.intent.RECEIVE", "vehicle_id", "101", "binding_rank", "2", "current_price", "93000");
		// A message for 101 sets the price text to the raw "93000", with no grouping, and the rank
		// label ends with the sent rank 2.
		assertEquals("93000", price.getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.bid_ranking)).getText().toString().endsWith("2"));
	}
}
