/*
 * Checks edge cases of the vehicle details screen with VehiculeDetailsTest's helpers. Before each
 * test the buyer is insured and certified, so each test reaches the rule it names unless it undoes
 * one of them. flagged submits an amount on lot row 2 (vehicle 301) and checks both the field's
 * error and that the server stored nothing. The other tests cover a missing certificate, a group
 * employee bidding with no credit, and a refused bid.
 */
package com.zenlenor.wafalld;

import static com.zenlenor.wafalld.VehiculeDetailsTest.BUYER;
import static com.zenlenor.wafalld.VehiculeDetailsTest.details;
import static com.zenlenor.wafalld.VehiculeDetailsTest.dialog;
import static com.zenlenor.wafalld.VehiculeDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zenlenor.wafalld.stub.ApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the vehicle details rest on: the submission checks, who may bid, a refused transaction. */
public class VehiculeDetailsRulesTest extends StandInTest {

	/**
	 * The server lives for the whole class, so each test starts from these values rather than from
	 * an earlier test's changes.
	 */
	@Before
	public void insuredCertifiedBuyer() {
		ApiStandIn.User u = server.users.get(BUYER);
		u.insuredAmount = "5000 Dh";
		u.certificat = true;
	}

	/** Submits the amount on vehicle 301: the field is flagged with the message and nothing is sent. */
	private static void flagged(String amount, int message) {
		ActivityVehiculeDetails d = details(2);
		type(d, R.id.soumissionner_price, amount);
		click(d, R.id.soumissionner);
		// Queued tasks are let finish, so any send would already have reached the server before
		// the check below.
		VehiculeDetailsTest.tasksDone();
		// String.valueOf turns a null error into "null", which fails the comparison instead of
		// throwing.
		assertEquals(d.getString(message), String.valueOf(((EditText) d.findViewById(R.id.soumissionner_price)).getError()));
		assertFalse(server.users.get(BUYER).soumissions.containsKey(301L));
	}

	@Test
	public void emptyAmountIsFlagged() {
		flagged("", R.string.empty_edittext);
	}

	@Test
	public void amountOf10000IsFlagged() {
		// 10000 is refused with the minimum message, while 25000 is accepted in
		// submitGoesHomeAndIsStored.
		flagged("10000", R.string.minimum_edittext);
	}

	@Test
	public void amountNotMultipleOf1000IsFlagged() {
		// 25500 is 500 past a multiple of 1000, which gives the step message.
		flagged("25500", R.string.palier_edittext);
	}

	@Test
	public void userWithoutCertificateGetsTheCertificateDialog() {
		server.users.get(BUYER).certificat = false;
		ActivityVehiculeDetails d = details(2);
		type(d, R.id.soumissionner_price, "25000");
		click(d, R.id.soumissionner);
		// The dialog with agree shown here has no webCondition view, which tells it apart from the
		// conditions dialog.
		assertNull(dialog(R.id.agree).findViewById(R.id.webCondition)); // not the conditions dialog
		assertFalse(server.users.get(BUYER).soumissions.containsKey(301L));
	}

	@Test
	public void groupEmployeeBidsWithoutInsurance() {
		server.users.get(BUYER).insuredAmount = "0 Dh";
		// role is not reset by the @Before method, so the finally block restores "Acheteur" even
		// when the check fails.
		server.users.get(BUYER).role = "Salarié du groupe";
		try {
			click(details(0), R.id.bid);
			// dialog fails after its time limit, so the confirm dialog appearing despite 0 Dh is
			// the check.
			dialog(R.id.centent);
		} finally {
			server.users.get(BUYER).role = "Acheteur";
		}
	}

	@Test
	public void refusedBidOnExpiredLotKeepsThePrice() {
		ActivityVehiculeDetails d = details(3);
		click(d, R.id.bid);
		// The server refuses this bid, so the failure toast appears and the price stays at 72000.
		VehiculeDetailsTest.click(dialog(R.id.centent), R.id.submit);
		waitUntil(() -> d.getString(R.string.transaction_echouee).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("72000", text(d.findViewById(R.id.current_bid_all)));
	}
}
