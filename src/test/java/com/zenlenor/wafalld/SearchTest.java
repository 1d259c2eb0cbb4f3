/*
 * Walks a search from the main screen. Loading the brands and choosing one loads its models.
 * rightText resets both spinners, and searching without an offer type gives the required-field
 * toast. A valid search lists only vehicle 101, and tapping it opens the details screen with that
 * vehicle passed as an extra.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;

import com.zenlenor.wafalld.beans.Vehicule;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The search form, its results and a vehicle's details. */
public class SearchTest extends StandInTest {

	@Test
	public void searchListsTheMatchingVehiclesAndOpensOne() {
		ActivityMain main = signIn("buyer@example.com", "buyer123", ActivityMain.class);
		click(main, R.id.search);
		ActivitySearch search = next(main, ActivitySearch.class);
		Spinner brand = search.findViewById(R.id.brand), model = search.findViewById(R.id.model);
		waitUntil(() -> brand.getCount() > 1);
		assertEquals("Renault", brand.getItemAtPosition(1).toString());

		brand.setSelection(1);
		waitUntil(() -> model.getCount() == 3);
		assertEquals("Clio", model.getItemAtPosition(1));
		assertEquals("Megane", model.getItemAtPosition(2));

		model.setSelection(1);
		click(search, R.id.rightText);
		// The reset is checked only once both spinners are back on their hint at position 0.
		waitUntil(() -> brand.getSelectedItemPosition() == 0 && model.getSelectedItemPosition() == 0);

		click(search, R.id.search_button1);
		// With no offer type chosen, search is refused with the field_required toast.
		assertEquals(search.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());

		((Spinner) search.findViewById(R.id.offer_type)).setSelection(1);
		// Offer type 1 ("auction" in SearchRulesTest) plus Renault is enough for the search to go
		// through.
		brand.setSelection(1);
		waitUntil(() -> model.getCount() == 3);
		click(search, R.id.search_button1);
		ActivitySearchResults results = next(search, ActivitySearchResults.class);
		ListView list = results.findViewById(R.id.vehicules);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(101L, ((Vehicule) list.getItemAtPosition(0)).getId());

		// performItemClick with a null view and id 0 still calls the list's item click listener
		// for position 0.
		list.performItemClick(null, 0, 0);
		ActivityVehiculeDetails details = next(results, ActivityVehiculeDetails.class);
		// The chosen Vehicule reaches the details screen as the serializable extra
		// "selectedVehicule".
		assertEquals(101L, ((Vehicule) details.getIntent().getSerializableExtra("selectedVehicule")).getId());
	}
}
