package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Job 9: the buyer's offers list his submissions with their amounts. */
public class OffersTest extends StandInTest {

	@Test
	public void offersShowTheBuyersSubmission() {
		server.users.get("buyer@example.com").soumissions.put(301L, "150000");
		ActivityMain main = signIn("buyer@example.com", "buyer123", ActivityMain.class);
		click(main, R.id.offers);
		ActivityOffers offers = next(main, ActivityOffers.class);
		ListView list = offers.findViewById(R.id.mes_offers);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Peugeot 308", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Votre soumission :", ((TextView) row.findViewById(R.id.depart)).getText().toString());
		assertEquals("150 000 Dh", ((TextView) row.findViewById(R.id.price)).getText().toString());
	}
}
