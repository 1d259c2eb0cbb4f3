/*
 * Signs in as the expert and checks ActivityMainExpert and what it leads to. That covers a
 * greeting and three status rows with their counts; the pending, started and completed vehicle
 * lists; a blank or refilled expertise form; the report page; and the footer tabs with logout.
 * ExpertiseFormTest also uses the home and tap helpers to reach its forms.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlenor.wafalld.expert.ActivityExpertiseReport;
import com.zenlenor.wafalld.expert.ActivityExpertisesComplete;
import com.zenlenor.wafalld.expert.ActivityMainExpert;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpert;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpertProgress;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpertises;

import org.junit.Test;

/** The expert's home, lists, report and footer, with the seeded expertises. */
public class ExpertTest extends StandInTest {

	static ActivityMainExpert home() {
		return signIn("expert@example.com", "expert123", ActivityMainExpert.class);
	}

	/**
	 * Builds the row afresh through the adapter rather than reading a drawn child, so it works
	 * before the list is laid out.
	 */
	static String row(Activity activity, int list, int position, int text) {
		ListView l = (ListView) activity.findViewById(list);
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(text)).getText().toString();
	}

	/** Opens the row as a user taps it and returns the screen it starts. */
	static <T extends Activity> T tap(Activity activity, int list, int position, Class<T> type) {
		ListView l = (ListView) activity.findViewById(list);
		// A null view and id 0 suffice: the assertion needs only the list's item click listener to
		// take the position.
		assertTrue(l.performItemClick(null, position, 0));
		return next(activity, type);
	}

	@Test
	public void homeGreetsAndCountsByStatus() {
		ActivityMainExpert home = home();
		assertEquals("Bienvenue Samir Bennani", ((TextView) home.findViewById(R.id.expert)).getText().toString());
		// Rows are pending, done, then started; later tests tap them by these positions 0, 1 and
		// 2.
		assertEquals("Expertises non traitées (2)", row(home, R.id.list, 0, R.id.title));
		assertEquals("Expertises effectuées (1)", row(home, R.id.list, 1, R.id.title));
		assertEquals("Expertises démarrées (1)", row(home, R.id.list, 2, R.id.title));
	}

	@Test
	public void pendingVehicleOpensANewForm() {
		ActivityVehiculesExpert pending = tap(home(), R.id.list, 0, ActivityVehiculesExpert.class);
		assertEquals(2, ((ListView) pending.findViewById(R.id.vehicules)).getAdapter().getCount());
		assertEquals("Peugeot 208", row(pending, R.id.vehicules, 0, R.id.name));
		// A pending vehicle opens a form with no chassis number but with its kilometres taken from
		// the vehicle.
		ActivityVehiculesExpertises form = tap(pending, R.id.vehicules, 0, ActivityVehiculesExpertises.class);
		assertEquals("", ((TextView) form.findViewById(R.id.numeroChassis)).getText().toString());
		assertEquals(server.vehicles.get(102L).optString("kilometers"),
				((TextView) form.findViewById(R.id.kilometrage)).getText().toString());
	}

	@Test
	public void inProgressOpensTheFilledForm() {
		ActivityVehiculesExpertProgress progress = tap(home(), R.id.list, 2, ActivityVehiculesExpertProgress.class);
		assertEquals("Dacia Duster", row(progress, R.id.vehicules, 0, R.id.name));
		// A started expertise refills the form: chassis, the date as dd/MM/yyyy, one body row, the
		// chosen radios, the wear rate and the remark toggle.
		ActivityVehiculesExpertises form = tap(progress, R.id.vehicules, 0, ActivityVehiculesExpertises.class);
		assertEquals("VF100000002391538", ((TextView) form.findViewById(R.id.numeroChassis)).getText().toString());
		assertEquals("12/01/2026", ((TextView) form.findViewById(R.id.date)).getText().toString());
		assertEquals(1, ((android.view.ViewGroup) form.findViewById(R.id.content)).getChildCount());
		assertEquals(R.id.radios_radioGroupTapis2, ((RadioGroup) form.findViewById(R.id.radioGroupTapis)).getCheckedRadioButtonId());
		assertEquals(R.id.radios_radioGroupOpticRight2, ((RadioGroup) form.findViewById(R.id.radioGroupOpticRight)).getCheckedRadioButtonId());
		assertEquals("30", ((TextView) form.findViewById(R.id.taux_usure_edt)).getText().toString());
		assertTrue(((android.widget.ToggleButton) form.findViewById(R.id.toggleRemarqueTwo)).isChecked());
	}

	@Test
	public void completedOpensTheReport() throws Exception {
		ActivityExpertisesComplete complete = tap(home(), R.id.list, 1, ActivityExpertisesComplete.class);
		assertEquals("Peugeot 308", row(complete, R.id.vehicules, 0, R.id.name));
		ActivityExpertiseReport report = tap(complete, R.id.vehicules, 0, ActivityExpertiseReport.class);
		WebView web = (WebView) report.findViewById(R.id.web);
		// The report page loads the stored report address, Uri-encoded, as the url parameter of
		// the document viewer.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(server.expertises.get(4L).getString("report")),
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void footerTabsAndLogout() {
		ActivityMainExpert home = home();
		click(home, R.id.search);
		// For the expert, the search, offers and profil tabs open the pending, started and
		// completed lists.
		assertEquals("status_pending", next(home, ActivityVehiculesExpert.class).getIntent().getStringExtra("bundle"));
		click(home, R.id.offers);
		next(home, ActivityVehiculesExpertProgress.class);
		click(home, R.id.profil);
		ActivityExpertisesComplete complete = next(home, ActivityExpertisesComplete.class);
		// Home goes back to the home screen in the stack, which keeps the signed-in user.
		click(complete, R.id.index);
		Intent back = shadowOf(complete).getNextStartedActivity();
		assertEquals(ActivityMainExpert.class.getName(), back.getComponent().getClassName());
		// These flags bring the existing home screen to the top instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertEquals("Déconnexion", ((TextView) home.findViewById(R.id.rightText)).getText().toString());
		// Tapping rightText logs out: home finishes and ActivityIndex is started.
		click(home, R.id.rightText);
		assertTrue(home.isFinishing());
		next(home, ActivityIndex.class);
	}
}
