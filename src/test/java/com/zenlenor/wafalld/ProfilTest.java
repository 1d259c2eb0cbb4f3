/*
 * Drives the profile screens for the seeded buyer. signInBuyer clears the static
 * Constants.activities before signing in, so entries left by an earlier test in the same process
 * do not carry over. openProfil follows the profile button and waits for the name to load. The
 * first test reads the profile, walks pay through the conditions and warranty dialogs to the
 * payment URL, opens modify and logs out. The second test checks field validation and that a
 * modification reaches the server record.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlenor.wafalld.stub.ApiStandIn;
import com.zenlenor.wafalld.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile, its payment, modification and logout. */
public class ProfilTest extends StandInTest {

	private static ActivityMain signInBuyer() {
		Constants.activities.clear();
		return signIn("buyer@example.com", "buyer123", ActivityMain.class);
	}

	private static ActivityProfil openProfil(ActivityMain main) {
		click(main, R.id.profil);
		ActivityProfil profil = next(main, ActivityProfil.class);
		// The username filling in is taken as the sign that the profile has loaded before any
		// field is read.
		waitUntil(() -> ((TextView) profil.findViewById(R.id.username)).length() > 0);
		return profil;
	}

	@Test
	public void profilShowsTheUserPaysAndLogsOut() {
		ActivityMain main = signInBuyer();
		ActivityProfil profil = openProfil(main);
		ApiStandIn.User user = server.users.get("buyer@example.com");
		assertEquals(user.firstName + " " + user.lastName, ((TextView) profil.findViewById(R.id.username)).getText().toString());
		assertEquals("buyer@example.com", ((TextView) profil.findViewById(R.id.email)).getText().toString());
		// A credit of 0 Dh lets pay open the dialogs; SearchRulesTest shows that a positive credit
		// stops it.
		assertEquals("Crédit : 0 Dh", ((TextView) profil.findViewById(R.id.insured_ammount)).getText().toString());

		click(profil, R.id.pay);
		Dialog conditions = ShadowDialog.getLatestDialog();
		WebView page = conditions.findViewById(R.id.webCondition);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Conditions générales de vente"));
		// performClick returns true only when a click listener is attached, so this also checks
		// that agree is wired.
		assertTrue(conditions.findViewById(R.id.agree).performClick());
		Dialog waranty = ShadowDialog.getLatestDialog();
		// Picks card before submitting; in VehiculeDetailsTest, choosing cash shows an address
		// field instead.
		waranty.findViewById(R.id.card).performClick();
		assertTrue(waranty.findViewById(R.id.submit).performClick());
		Intent mtc = shadowOf(profil).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mtc.getAction());
		// Payment hands off as an ACTION_VIEW intent on Constants.URL_MTC with the amount 5000 as
		// its query.
		assertEquals(Constants.URL_MTC + "?amount=5000", mtc.getDataString());

		click(profil, R.id.modifyProfil);
		assertEquals(ActivityProfilModify.class.getName(), shadowOf(profil).getNextStartedActivity().getComponent().getClassName());

		// rightText logs out: both the main and profile screens finish and the index screen is
		// started.
		click(profil, R.id.rightText);
		assertTrue(main.isFinishing());
		assertTrue(profil.isFinishing());
		assertEquals(ActivityIndex.class.getName(), shadowOf(profil).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void modifyFlagsEmptyFieldsAndUpdatesTheUser() {
		ActivityProfil profil = openProfil(signInBuyer());
		click(profil, R.id.modifyProfil);
		ActivityProfilModify modify = next(profil, ActivityProfilModify.class);
		// Emptying only the city must flag only that field; first_name keeps its loaded value, so
		// its error stays null.
		type(modify, R.id.city, "");
		click(modify, R.id.modify);
		assertNotNull(((EditText) modify.findViewById(R.id.city)).getError());
		assertNull(((EditText) modify.findViewById(R.id.first_name)).getError());

		type(modify, R.id.first_name, "Nadia");
		type(modify, R.id.city, "Tanger");
		click(modify, R.id.modify);
		// The modify screen finishing marks the update as returned; the toast and the server
		// record are checked after it.
		waitUntil(modify::isFinishing);
		assertEquals("Votre profil a été modifié", ShadowToast.getTextOfLatestToast());
		ApiStandIn.User user = server.users.get("buyer@example.com");
		assertEquals("Nadia", user.firstName);
		assertEquals("Tanger", user.city);
		// The phone, left unedited, still holds "0612345678" on the server after the update.
		assertEquals("0612345678", user.phone);
	}
}
