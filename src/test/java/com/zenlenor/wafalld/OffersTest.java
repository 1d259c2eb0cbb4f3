/*
 * Checks that the offers screen lists a submission stored for the buyer on the server. The test
 * seeds the submission, signs in, follows the offers button, and runs the offers activity through
 * a pause while its fetch is still pending. It then resumes it, waits for the list to fill, and
 * reads the single row.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The buyer's offers list his submissions with their amounts. */
public class OffersTest extends StandInTest {

	@Test
	public void offersShowTheBuyersSubmission() {
		// Writes submission 301 at "150000" straight into the server's user record, so the
		// screen's fetch returns it without any bidding first.
		server.users.get("buyer@example.com").soumissions.put(301L, "150000");
		ActivityMain main = signIn("buyer@example.com", "buyer123", ActivityMain.class);
		click(main, R.id.offers);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityOffers.class.getName(), intent.getComponent().getClassName());
		// Not made visible, so the fetch cannot land before the screen pauses.
		ActivityController<ActivityOffers> controller = Robolectric.buildActivity(ActivityOffers.class, intent)
				.create().start().resume();
		// The loading dialog shown during create, start and resume; the pause that follows must
		// dismiss it.
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.pause();
		assertFalse(loading.isShowing());
		// After resuming, waitUntil keeps idling the main looper until the adapter exists and
		// holds exactly one row.
		controller.resume();
		ActivityOffers offers = controller.get();
		ListView list = offers.findViewById(R.id.mes_offers);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Peugeot 308", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Votre soumission :", ((TextView) row.findViewById(R.id.depart)).getText().toString());
		// The stored "150000" is shown grouped by thousands with a space and a " Dh" suffix, so it
		// reads "150 000 Dh".
		assertEquals("150 000 Dh", ((TextView) row.findViewById(R.id.price)).getText().toString());
	}
}
