/*
 * Drives ActivityIndex's account forms in Robolectric and checks what the user and the server see:
 * field errors, toasts, started screens and the users stored on the server. Signing in with
 * retenir ticked makes the next form come back filled, and unticking it makes the form after that
 * come back empty. Registration reports the password mismatch before the email mismatch, then
 * signs straight in with the new account.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlenor.wafalld.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register, forgotten password, through ActivityIndex's forms. */
public class BuyerAccountTest extends StandInTest {

	/**
	 * A set-up ActivityIndex switched to its sign-in form by tapping the authentication entry.
	 */
	private static ActivityIndex authForm() {
		ActivityIndex index = Robolectric.buildActivity(ActivityIndex.class).setup().get();
		click(index, R.id.authentication_layout);
		return index;
	}

	/**
	 * The field's error as a String, or null when none is set, so it compares directly with a
	 * string resource.
	 */
	private static String error(ActivityIndex index, int id) {
		CharSequence error = ((EditText) index.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void signInListsTheLotsAndRetenirFillsTheFormNextTime() {
		ActivityIndex index = authForm();
		View rightText = index.findViewById(R.id.rightText), bar = (View) rightText.getParent();
		// Waits for layout before reading positions: the registration text must sit in the last
		// quarter of the bar and to the right of the left icon.
		waitUntil(() -> !bar.isLayoutRequested());
		assertEquals(index.getString(R.string.inscription), text(rightText));
		assertTrue(rightText.getRight() > bar.getWidth() * 3 / 4);
		assertTrue(rightText.getLeft() >= index.findViewById(R.id.leftIcon).getRight());
		// With both fields empty the username is flagged; once it is filled, the next tap flags
		// the password.
		click(index, R.id.connect);
		assertEquals(index.getString(R.string.empty_edittext), error(index, R.id.username));
		type(index, R.id.username, "buyer@example.com");
		click(index, R.id.connect);
		assertEquals(index.getString(R.string.empty_edittext), error(index, R.id.password));

		type(index, R.id.password, "buyer123");
		((CheckBox) index.findViewById(R.id.retenir)).setChecked(true);
		click(index, R.id.connect);
		// With retenir ticked, sign-in reaches ActivityMain, whose list has one row for each lot
		// the server holds.
		ActivityMain main = next(index, ActivityMain.class);
		assertEquals(server.lots.size(), ((ListView) main.findViewById(R.id.bundles)).getAdapter().getCount());

		ActivityIndex again = authForm();
		assertEquals("buyer@example.com", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("buyer123", ((EditText) again.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.retenir)).isChecked());

		((CheckBox) again.findViewById(R.id.retenir)).setChecked(false);
		// Signing in with retenir cleared forgets the saved password: the following form has it
		// empty and the box unticked.
		click(again, R.id.connect);
		next(again, ActivityMain.class);
		ActivityIndex forgotten = authForm();
		assertEquals("", ((EditText) forgotten.findViewById(R.id.password)).getText().toString());
		assertFalse(((CheckBox) forgotten.findViewById(R.id.retenir)).isChecked());
	}

	@Test
	public void wrongPasswordKeepsTheForm() {
		ActivityIndex index = authForm();
		type(index, R.id.username, "buyer@example.com");
		type(index, R.id.password, "wrong");
		click(index, R.id.connect);
		// Waits for the latest dialog to be dismissed, so the refusal has been handled before the
		// toast and started screens are checked.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Compte ou mot de passe erroné !", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(index).getNextStartedActivity());
		assertFalse(index.isFinishing());
		assertTrue(index.findViewById(R.id.connect).isShown());
	}

	@Test
	public void registerChecksTheFormThenSignsInWithTheNewAccount() {
		ActivityIndex index = Robolectric.buildActivity(ActivityIndex.class).setup().get();
		click(index, R.id.subscribe_layout);
		click(index, R.id.subscribe);
		assertEquals(index.getString(R.string.empty_edittext), error(index, R.id.first_name));

		type(index, R.id.first_name, "Nadia");
		type(index, R.id.last_name, "Idrissi");
		type(index, R.id.address, "3 avenue Hassan II");
		type(index, R.id.city, "Rabat");
		type(index, R.id.gsm1, "0611223344");
		type(index, R.id.gsm2, "10090");
		type(index, R.id.email, "nadia@example.com");
		type(index, R.id.confirm_email, "nadia@example.org");
		type(index, R.id.password, "secret1");
		type(index, R.id.confirm_password, "secret2");
		click(index, R.id.subscribe);
		// Both confirmations are wrong here, yet only the password one is flagged, so the password
		// pair is checked before the email pair.
		assertEquals(index.getString(R.string.passwords_dont_match), error(index, R.id.confirm_password));

		type(index, R.id.confirm_password, "secret1");
		click(index, R.id.subscribe);
		assertEquals(index.getString(R.string.emails_dont_match), error(index, R.id.confirm_email));

		type(index, R.id.confirm_email, "nadia@example.com");
		click(index, R.id.subscribe);
		// A valid form creates the account and signs in with it, landing on ActivityMain.
		next(index, ActivityMain.class);
		// The stored account gets the Acheteur role and an insured amount of "0 Dh", and the
		// second gsm field becomes its zip code.
		assertEquals("Acheteur", server.users.get("nadia@example.com").role);
		assertEquals("0 Dh", server.users.get("nadia@example.com").insuredAmount);
		assertEquals("10090", server.users.get("nadia@example.com").zipCode);
	}

	@Test
	public void forgottenPasswordOpensTheBrowser() {
		ActivityIndex index = authForm();
		click(index, R.id.forgtten_password);
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The forgotten-password link opens the browser on Constants.URL_FORGOT_PASSWD, which must
		// be an https address.
		assertEquals(Constants.URL_FORGOT_PASSWD, intent.getDataString());
		assertTrue(intent.getDataString().startsWith("https://www."));
	}
}
