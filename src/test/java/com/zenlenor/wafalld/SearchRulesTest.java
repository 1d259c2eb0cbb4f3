/*
 * Checks the JSON that the search form builds, and one profile rule. open saves the credentials
 * and builds the activity directly, skipping the sign-in screen. openSearch also waits until the
 * brand spinner holds more than its hint. searchJson calls createSearchJson by reflection, so its
 * output is checked without pressing search.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlenor.wafalld.utils.Utils;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the search form and the profile that their screens rest on. */
public class SearchRulesTest extends StandInTest {

	private static <T extends Activity> T open(Class<T> type) {
		// Stored credentials let the screen call the server as the buyer without going through
		// ActivityIndex.
		Utils.saveUserCredentials(RuntimeEnvironment.getApplication(), "buyer@example.com", "buyer123");
		return Robolectric.buildActivity(type).setup().get();
	}

	private static ActivitySearch openSearch() {
		ActivitySearch search = open(ActivitySearch.class);
		// Position 0 is the hint, so a count above 1 means the brands have arrived.
		waitUntil(() -> ((Spinner) search.findViewById(R.id.brand)).getCount() > 1);
		return search;
	}

	private static String searchJson(ActivitySearch search) throws Exception {
		Method method = ActivitySearch.class.getDeclaredMethod("createSearchJson");
		// setAccessible lets invoke reach createSearchJson whatever its access level.
		method.setAccessible(true);
		return (String) method.invoke(search);
	}

	private static void select(Activity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
	}

	@Test
	public void hintsAreLeftOutAndOfferTypesNamed() throws Exception {
		ActivitySearch search = openSearch();
		String[] types = { "auction", "fixed price", "submit" };
		// Positions 1 to 3 map to types[0] to types[2]; spinners left on their hint are omitted,
		// so position 2 alone gives {"search" : {"bundle_type":"fixed price"}}.
		for (int i = 1; i <= 3; i++) {
			select(search, R.id.offer_type, i);
			assertEquals("{\"search\" : {\"bundle_type\":\"" + types[i - 1] + "\"}}", searchJson(search));
		}
	}

	@Test
	public void chosenCriteriaAreSentAndRangesByTheirIds() throws Exception {
		ActivitySearch search = openSearch();
		select(search, R.id.offer_type, 2);
		select(search, R.id.brand, 1);
		// Three entries are the hint plus the two Renault models, Clio and Megane.
		waitUntil(() -> ((Spinner) search.findViewById(R.id.model)).getCount() == 3);
		select(search, R.id.model, 2);
		select(search, R.id.fuel, 1);
		select(search, R.id.kilometers, 1);
		select(search, R.id.date, 2);
		select(search, R.id.type, 3);
		select(search, R.id.price, 1);
		// Named criteria send their label, while kilometers and price send an id: position 1 of
		// kilometers gives "1", but position 1 of price gives "2".
		assertEquals("{\"search\" : {\"bundle_type\":\"fixed price\",\"brand\":\"Renault\",\"model\":\"Megane\","
				+ "\"fuel\":\"Diesel\",\"kilometers\":\"1\",\"year\":\"2019\",\"kind\":\"Citadine\",\"price\":\"2\"}}",
				searchJson(search));
	}

	@Test
	public void aPositiveCreditDisablesPayment() {
		server.users.get("buyer@example.com").insuredAmount = "1500 Dh";
		ActivityProfil profil = open(ActivityProfil.class);
		TextView credit = profil.findViewById(R.id.insured_ammount);
		waitUntil(() -> credit.length() > 0);
		assertEquals("Crédit : 1500 Dh", credit.getText().toString());
		// The count of shown dialogs before pay is compared after it; an equal count means pay
		// opened none.
		int shown = ShadowDialog.getShownDialogs().size();
		click(profil, R.id.pay);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
