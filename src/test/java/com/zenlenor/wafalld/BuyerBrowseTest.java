/*
 * Signs a buyer in through StandInTest and checks the screens reached from ActivityMain. These are
 * the lot rows with their title, icon, count and countdown; a lot's vehicles, shown first from the
 * shared-preferences cache and then from the server; the conditions page, cached under cgws and
 * shared through a chooser; and the footer tabs. Rows are tapped through the ListView so that the
 * screens' own click listeners build the intents.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The buyer's lots, a lot's vehicles, the conditions and the footer tabs. */
public class BuyerBrowseTest extends StandInTest {

	private static ActivityMain signInBuyer() {
		return signIn("buyer@example.com", "buyer123", ActivityMain.class);
	}

	/**
	 * Clicks the laid-out child at that position, so the list must have drawn its rows first;
	 * fails unless a listener handled the click.
	 */
	private static void tapRow(ListView list, int position) {
		assertTrue(list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position)));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void lotsShowTheirRowsAndOpenTheirVehicles() {
		ActivityMain main = signInBuyer();
		ListView list = (ListView) main.findViewById(R.id.bundles);
		// Rows are read through getChildAt, which only holds drawn rows, hence the wait for all
		// four.
		waitUntil(() -> list.getChildCount() == 4);
		int[] titles = { R.string.bundle_type_auction, R.string.bundle_type_fixed_price, R.string.bundle_type_submit,
				R.string.bundle_type_auction };
		int[] icons = { R.drawable.ventes_aux_encheres, R.drawable.ventes_a_prix_fixe, R.drawable.appels_offres,
				R.drawable.ventes_aux_encheres };
		// Each row shows its lot's vehicle count in brackets; the fourth row is a second auction
		// lot.
		String[] numbers = { "(2)", "(2)", "(2)", "(1)" };
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			assertEquals(main.getString(titles[i]), text(row, R.id.title));
			assertEquals(numbers[i], text(row, R.id.number));
			assertEquals(icons[i],
					shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		}
		// Days, then hours and minutes only when they are not zero, then two-digit seconds, as
		// BuyerRulesTest traces.
		assertTrue(text(list.getChildAt(0), R.id.chronometer).matches("\\d+Jours( \\d\\dh)?( \\d\\dm)? \\d\\ds"));
		assertEquals("Terminé", text(list.getChildAt(3), R.id.chronometer));
		View drawn = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(0, null, list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Terminé", text(drawn, R.id.chronometer));

		// The third row is the submit lot: its id and type travel as String extras to
		// ActivityVehicules.
		tapRow(list, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityVehicules.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("bundleID"));
		assertEquals("submit", intent.getStringExtra("bundleType"));
	}

	@Test
	public void vehiclesShowTheCacheThenTheServerAndOpenTheDetails() throws Exception {
		// A vehicle whose is_funded is JSON null must still be listed once the server answers.
		server.vehicles.get(102L).put("is_funded", JSONObject.NULL);
		ActivityMain main = signInBuyer();
		// The cache key is the lot's vehicles URL with :id: replaced, so the screen for lot 1
		// finds this one-vehicle list before any request returns.
		Utils.saveToSharedPreferences(main, Constants.URL_BUNDLE_VEHICULES.replace(":id:", "1"),
				new JSONArray().put(new JSONObject(server.vehicles.get(101L).toString()).put("bundle_type", "auction"))
						.toString());
		ListView lots = (ListView) main.findViewById(R.id.bundles);
		waitUntil(() -> lots.getChildCount() == 4);
		tapRow(lots, 0);

		// Not made visible, so the refresh cannot land before the cached list is checked.
		ActivityVehicules vehicules = Robolectric
				.buildActivity(ActivityVehicules.class, shadowOf(main).getNextStartedActivity()).create().start()
				.resume().get();
		ListView list = (ListView) vehicules.findViewById(R.id.vehicules);
		// One row from the cache at once, then two once the server's list replaces it.
		assertEquals(1, list.getAdapter().getCount());
		waitUntil(() -> list.getAdapter().getCount() == 2);

		// Position 1 is enough to pick the second vehicle, which is passed whole as the
		// Serializable selectedVehicule extra.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(vehicules).getNextStartedActivity();
		assertEquals(ActivityVehiculeDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals(102, ((Vehicule) intent.getSerializableExtra("selectedVehicule")).getId());

		ActivityController<ActivityVehicules> left = Robolectric.buildActivity(ActivityVehicules.class,
				vehicules.getIntent()).create().start().resume();
		// The latest dialog after this second screen resumes must be dismissed when that screen
		// pauses and stops.
		Dialog loading = ShadowDialog.getLatestDialog();
		left.pause().stop();
		assertFalse(loading.isShowing());
	}

	@Test
	public void conditionsAreShownCachedAndShared() {
		ActivityMain main = signInBuyer();
		click(main, R.id.rightIcon);
		ActivityHelp help = next(main, ActivityHelp.class);
		// Waits until the WebView's HTML holds the conditions text, which is also stored in shared
		// preferences under cgws.
		waitUntil(() -> shadowOf((WebView) help.findViewById(R.id.webCond)).getLastLoadDataWithBaseURL().data
				.contains("Toute offre engage son auteur."));
		assertTrue(Utils.readFromSharedPreferences(help, "cgws").contains("Toute offre engage son auteur."));

		click(help, R.id.share);
		// Sharing wraps an ACTION_SEND intent in a chooser.
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void footerTabsStartTheirScreens() {
		ActivityMain main = signInBuyer();
		// Tabs and screens are in matching order; the index tab starts ActivityMain again.
		int[] tabs = { R.id.index, R.id.search, R.id.offers, R.id.profil };
		Class<?>[] screens = { ActivityMain.class, ActivitySearch.class, ActivityOffers.class, ActivityProfil.class };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
