/*
 * Tests the vehicle details screen reached from a lot and its first vehicle, and what each lot
 * type offers. Lot rows 0, 1 and 2 open vehicles 101, 201 and 301. Before each test, seededBuyer
 * sets no credit and no certificate; each test then raises what it needs. The helpers chain:
 * vehicles opens the list and taps a vehicle, and details builds the screen that this tap starts.
 * dialog and tasksDone wait on the looper for dialogs or queued background tasks, and
 * VehiculeDetailsRulesTest reuses them.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.stub.ApiStandIn;
import com.zenlenor.wafalld.views.ZoomableImageView;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The vehicle details, reached from the lots and their vehicles, and what each lot type offers. */
public class VehiculeDetailsTest extends StandInTest {

	/**
	 * Package-visible so that VehiculeDetailsRulesTest can import it with the helpers.
	 */
	static final String BUYER = "buyer@example.com";

	@Before
	public void seededBuyer() {
		ApiStandIn.User u = server.users.get(BUYER);
		u.insuredAmount = "0 Dh";
		u.certificat = false;
	}

	/** Signs in as the buyer, taps the lot at that row and then its first vehicle. */
	static ActivityVehicules vehicles(int lotRow) {
		ActivityMain main = signIn(BUYER, "buyer123", ActivityMain.class);
		shadowOf((ListView) main.findViewById(R.id.bundles)).performItemClick(lotRow);
		ActivityVehicules vehicules = next(main, ActivityVehicules.class);
		ListView list = vehicules.findViewById(R.id.vehicules);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The details activity is started but not built; details builds it with next, and the
		// landscape test changes qualifiers first.
		shadowOf(list).performItemClick(0);
		return vehicules;
	}

	static ActivityVehiculeDetails details(int lotRow) {
		return next(vehicles(lotRow), ActivityVehiculeDetails.class);
	}

	/** Waits until the background tasks started so far (run one after another) have ended. */
	static void tasksDone() {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in the order queued, so this countdown runs
		// only after every earlier task has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(() -> done.getCount() == 0);
	}

	static Dialog dialog(int id) {
		// The latest dialog must hold the wanted view, since an earlier dialog can still be the
		// latest for a while.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		// Fails when the view has no click listener, because performClick then returns false.
		assertTrue(dialog.findViewById(id).performClick());
	}

	@Test
	public void figuresPagerAndReport() {
		ActivityVehiculeDetails d = details(0);
		assertEquals("VP", text(d.findViewById(R.id.vehicule_type)));
		// Kilometers are grouped by thousands with a space, as in "62 000".
		assertEquals("62 000", text(d.findViewById(R.id.vehicule_kilometers)));
		assertEquals("13737-A-11", text(d.findViewById(R.id.vehicule_plates)));
		assertEquals("80000", text(d.findViewById(R.id.start_bid)));
		ViewGroup pager = d.findViewById(R.id.pager);
		// The two pages of the pager match the two indicator dots checked next.
		waitUntil(() -> pager.getChildCount() == 2);
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.indicator)).getChildCount());

		click(d, R.id.download);
		ActivityReport report = next(d, ActivityReport.class);
		assertTrue(shadowOf((WebView) report.findViewById(R.id.web)).getLastLoadedUrl()
				.endsWith("url=" + Uri.encode(server.base + "reports/101.html")));
		report.onBackPressed();
		// Going back from the report starts the details screen again with the same vehicle 101.
		assertEquals(101, ((Vehicule) shadowOf(report).getNextStartedActivity().getSerializableExtra("selectedVehicule")).getId());
	}

	@Test
	public void bidShowsNewRankAndPrices() throws Exception {
		server.users.get(BUYER).insuredAmount = "5000 Dh";
		// The confirm dialog offers the current price plus 1000; a current price of 80000 would
		// show " 81000 DH".
		int next = Integer.parseInt(server.vehicles.get(101L).getString("current_price")) + 1000;
		ActivityVehiculeDetails d = details(0);
		click(d, R.id.bid);
		Dialog confirm = dialog(R.id.centent);
		assertTrue(text(confirm.findViewById(R.id.centent)).endsWith(" " + next + " DH"));
		click(confirm, R.id.submit);
		waitUntil(() -> text(d.findViewById(R.id.current_bid_all)).equals("" + next));
		assertEquals("" + next, text(d.findViewById(R.id.current_bid)));
		// Right after bidding, the buyer's rank is 1.
		assertEquals(d.getString(R.string.bid_ranking_text) + "1", text(d.findViewById(R.id.bid_ranking)));
		assertEquals(d.getString(R.string.transaction_effectuee), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyShowsSummaryThenHome() throws Exception {
		server.users.get(BUYER).insuredAmount = "5000 Dh";
		ActivityVehiculeDetails d = details(1);
		click(d, R.id.buy);
		// Buying needs the conditions agreed first; the summary's OK returns home, and the server
		// marks 201 sold.
		click(dialog(R.id.agree), R.id.agree);
		Dialog summary = dialog(R.id.submitOkey);
		assertEquals("Logan", text(summary.findViewById(R.id.model_text)));
		click(summary, R.id.submitOkey);
		next(d, ActivityMain.class);
		assertEquals("sold", server.vehicles.get(201L).getString("sale_status"));
	}

	@Test
	public void submitGoesHomeAndIsStored() {
		server.users.get(BUYER).insuredAmount = "5000 Dh";
		server.users.get(BUYER).certificat = true;
		ActivityVehiculeDetails d = details(2);
		type(d, R.id.soumissionner_price, "25000");
		click(d, R.id.soumissionner);
		next(d, ActivityMain.class);
		assertEquals("25000", server.users.get(BUYER).soumissions.get(301L));
	}

	@Test
	public void notInsuredGoesThroughConditionsAndWarrantyToPayment() {
		ActivityVehiculeDetails d = details(0);
		// Tasks started by the details screen finish before bid is tapped.
		tasksDone();
		click(d, R.id.bid);
		// With 0 Dh credit from seededBuyer, bid opens the conditions dialog instead of the
		// confirm dialog.
		Dialog conditions = dialog(R.id.webCondition);
		assertTrue(shadowOf((WebView) conditions.findViewById(R.id.webCondition)).getLastLoadDataWithBaseURL().data
				.contains("Les véhicules sont vendus en l'état"));
		click(conditions, R.id.agree);
		Dialog warranty = dialog(R.id.radioGroup);
		warranty.findViewById(R.id.cash).performClick();
		// Cash reveals the address field; card is then picked before submitting.
		assertEquals(View.VISIBLE, warranty.findViewById(R.id.address).getVisibility());
		warranty.findViewById(R.id.card).performClick();
		click(warranty, R.id.submit);
		ActivityMTC mtc = next(d, ActivityMTC.class);
		// ActivityMTC loads its page as Base64 data, so it is decoded before the amount is
		// searched.
		String page = new String(Base64.decode(shadowOf((WebView) mtc.findViewById(R.id.mtcWebView))
				.getLastLoadData().data, Base64.DEFAULT));
		assertTrue(page.contains("Montant : 5000 Dh"));
	}

	@Test
	public void financingNumberIsSentWithTheBid() throws Exception {
		server.users.get(BUYER).insuredAmount = "5000 Dh";
		ActivityVehiculeDetails d = details(0);
		click(d, R.id.financing);
		Dialog financing = dialog(R.id.number);
		((EditText) financing.findViewById(R.id.number)).setText("CR-7788");
		click(financing, R.id.submit);
		// The number is kept in the static User.financing_number, which stays set for later tests
		// in the same process.
		assertEquals("CR-7788", User.financing_number);
		click(d, R.id.bid);
		click(dialog(R.id.centent), R.id.submit);
		waitUntil(() -> server.users.get(BUYER).operations.containsKey(101L));
		// The operation the server stored for 101 carries a funding object with the agreement flag
		// and number.
		JSONObject funding = server.users.get(BUYER).operations.get(101L).getJSONObject("funding");
		assertEquals("yes", funding.getString("has_agreement"));
		assertEquals("CR-7788", funding.getString("agreement_number"));
	}

	@Test
	public void landscapeShowsZoomablePagesAlone() {
		ActivityVehicules vehicules = vehicles(0);
		// Qualifiers change after the list screen exists but before details is built, so only
		// details inflates the landscape layout.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityVehiculeDetails d = next(vehicules, ActivityVehiculeDetails.class);
		ViewGroup pager = d.findViewById(R.id.pager);
		waitUntil(() -> pager.getChildCount() == 2);
		assertTrue(pager.getChildAt(0) instanceof ZoomableImageView);
		// The landscape layout has no figures views, so findViewById returns null.
		assertEquals(null, d.findViewById(R.id.vehicule_type));
	}
}
