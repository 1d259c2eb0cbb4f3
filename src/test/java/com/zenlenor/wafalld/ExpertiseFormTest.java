/*
 * Walks an expert through the five-step expertise form, a ViewFlipper whose displayed child is the
 * step, and checks what the server stored. A pre-save of a pending vehicle keeps quotes,
 * backslashes and newlines, and the form reopens filled from the started list. A final save needs
 * the step-five radios and both amounts in its dialog, and camera and gallery photos upload with
 * their view type. The rank images jump between steps without the checks the next buttons make.
 * The last test drives CarrosserieItem with bare spinners.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenlenor.wafalld.beans.CarrosserieItem;
import com.zenlenor.wafalld.expert.ActivityMainExpert;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpert;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpertProgress;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpertises;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The five-step expertise form, against the stand-in: pre-save and the form filled back, final
 * save, photos; then the body damage rows. Pending rows: first 1 (vehicle 102), last 2 (202); in-progress
 * last row 3 (302), whatever order the tests run in.
 */
public class ExpertiseFormTest extends StandInTest {

	/**
	 * Toast shown when a step's required fields are empty, compared word for word.
	 */
	static final String REQUIRED = "Veillez remplir les champs obligatoires !";

	/**
	 * Signs in, opens the list behind a footer tab and taps its first or last vehicle; the last is
	 * found by count, so it does not depend on how many rows the list has.
	 */
	static ActivityVehiculesExpertises open(int tab, Class<? extends Activity> list, boolean last) {
		ActivityMainExpert home = ExpertTest.home();
		click(home, tab);
		Activity screen = next(home, list);
		int rows = ((ListView) screen.findViewById(R.id.vehicules)).getCount();
		return ExpertTest.tap(screen, R.id.vehicules, last ? rows - 1 : 0, ActivityVehiculesExpertises.class);
	}

	/**
	 * The step shown, from 0 to 4.
	 */
	static int step(Activity form) {
		return ((ViewFlipper) form.findViewById(R.id.flipper)).getDisplayedChild();
	}

	/**
	 * performClick checks each radio button as a tap would, firing its group's listeners.
	 */
	static void tick(Activity form, int... ids) {
		for (int id : ids)
			((RadioButton) form.findViewById(id)).performClick();
	}

	/**
	 * Taps a remark toggle and returns the dialog it opens. With text, the dialog is filled and
	 * validated; with null, it stays open so its text can be read.
	 */
	static Dialog comment(Activity form, int toggle, String text) {
		click(form, toggle);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null) {
			((EditText) dialog.findViewById(R.id.comment)).setText(text);
			assertTrue(dialog.findViewById(R.id.validate).performClick());
		}
		return dialog;
	}

	@Test
	public void preSaveStoresTheFormWhichComesBackInProgress() throws Exception {
		ActivityVehiculesExpertises form = open(R.id.search, ActivityVehiculesExpert.class, false);
		assertEquals("Peugeot 208", text(form.findViewById(R.id.text)));
		// Nothing filled yet: the required-fields toast appears and the form stays on step 0.
		click(form, R.id.buttons_next_one);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		assertEquals(0, step(form));
		// The quote and backslash check that the chassis survives JSON building and comes back
		// unchanged.
		type(form, R.id.numeroChassis, "VF\"102\\A");
		type(form, R.id.kilometrage, "51000");
		click(form, R.id.date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 1 is shown as 2 in the unpadded
		// day/month/year text.
		picker.updateDate(2026, 1, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(form.findViewById(R.id.date)).equals("5/2/2026"));
		click(form, R.id.buttons_next_one);
		assertEquals(1, step(form));

		// A new body row set to zone 4 and type 1. Zone 4's picture is a5, the fifth in
		// CarrosserieItem's list, and type 1 is stored as shock.
		click(form, R.id.add);
		View row = ((ViewGroup) form.findViewById(R.id.content)).getChildAt(0);
		((Spinner) row.findViewById(R.id.spinners_item_zone)).setSelection(4);
		((Spinner) row.findViewById(R.id.spinners_item_type)).setSelection(1);
		ImageView zone = (ImageView) form.findViewById(R.id.imageviews_screen);
		waitUntil(() -> shadowOf(zone.getDrawable()).getCreatedFromResId() == R.drawable.a5);
		// Its newline is stored as brbrbr in body_comment but comes back as a newline in the
		// reopened dialog.
		comment(form, R.id.toggleRemarqueTwo, "choc \"avant\"\npare-choc");
		assertTrue(((android.widget.ToggleButton) form.findViewById(R.id.toggleRemarqueTwo)).isChecked());
		click(form, R.id.buttons_next_two);

		click(form, R.id.buttons_next_tree);
		// Still on step 2: its radios below must be ticked before next reaches step 3.
		assertEquals(2, step(form));
		// In these ticks, suffixes 1, 2 and 3 come back as good, middle and bad, and the seat
		// group left untouched is stored as an empty string.
		tick(form, R.id.radios_radioGroupTapis1, R.id.radios_radioGroupPlafond2, R.id.radios_radioGroupEtatMotor1,
				R.id.radios_radioGroupPorteD1, R.id.radios_radioGroupPorteG3);
		click(form, R.id.buttons_next_tree);
		assertEquals(3, step(form));

		// Both a lone dot and 120 are refused as a wear rate; the toast is reset between them so
		// the second refusal is seen on its own.
		type(form, R.id.taux_usure_edt, ".");
		click(form, R.id.buttons_next_four);
		assertTrue(ShadowToast.showedToast("Taux incorrects"));
		assertEquals(3, step(form));
		ShadowToast.reset();
		type(form, R.id.taux_usure_edt, "120");
		click(form, R.id.buttons_next_four);
		assertTrue(ShadowToast.showedToast("Taux incorrects"));
		assertEquals(3, step(form));
		// The rank image reaches step 4 even with the refused rate, and the pre-save stores 120 as
		// is.
		click(form, R.id.imageRank5);
		assertEquals(4, step(form));
		tick(form, R.id.radios_radioGroupCric1);
		comment(form, R.id.toggleRemarqueFive1, "Radio muette\nvitre AV bloquée");
		comment(form, R.id.toggleRemarqueFive2, "cric absent\nroue crevée");
		// The steps' JSON must parse despite the quotes, backslash and newlines typed above.
		new JSONObject(form.getJsonSteps());
		click(form, R.id.buttons_save_five);
		waitUntil(form::isFinishing);

		// After the pre-save the expertise is status_progress, and the new kilometres are written
		// back to vehicle 102.
		JSONObject stored = server.expertises.get(1L);
		assertEquals("status_progress", stored.getString("status"));
		assertEquals("VF\"102\\A", stored.getString("chassis_number"));
		assertEquals("5/2/2026", stored.getString("started_at"));
		assertEquals("choc \"avant\"brbrbrpare-choc", stored.getString("body_comment"));
		assertEquals("[{\"zone\":\"4\",\"problem_type\":\"shock\"}]", stored.getJSONArray("body").toString());
		assertEquals(Arrays.asList("", "good", "middle", "bad", "120", "yes"), Arrays.asList(stored.getString("saddlery_seat"),
				stored.getString("saddlery_carpets"), stored.getString("saddlery_ceilings"),
				stored.getString("saddlery_garniture_door_l"), stored.getString("pneumatic_wear_rate"),
				stored.getString("accessory_crik")));
		assertEquals("51000", server.vehicles.get(102L).getString("kilometers"));

		ActivityVehiculesExpertises back = open(R.id.offers, ActivityVehiculesExpertProgress.class, false);
		assertEquals("VF\"102\\A", text(back.findViewById(R.id.numeroChassis)));
		assertEquals("51000", text(back.findViewById(R.id.kilometrage)));
		// The date comes back zero-padded as dd/MM/yyyy.
		assertEquals("05/02/2026", text(back.findViewById(R.id.date)));
		row = ((ViewGroup) back.findViewById(R.id.content)).getChildAt(0);
		assertEquals(4, ((Spinner) row.findViewById(R.id.spinners_item_zone)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) row.findViewById(R.id.spinners_item_type)).getSelectedItemPosition());
		assertEquals(R.id.radios_radioGroupPorteG3, ((RadioGroup) back.findViewById(R.id.radioGroupPorteG)).getCheckedRadioButtonId());
		assertEquals(R.id.radios_radioGroupCric1, ((RadioGroup) back.findViewById(R.id.radioGroupCric)).getCheckedRadioButtonId());
		// Passing null leaves each remark dialog open so its saved text can be read.
		assertEquals("choc \"avant\"\npare-choc", text(comment(back, R.id.toggleRemarqueTwo, null).findViewById(R.id.comment)));
		assertEquals("Radio muette\nvitre AV bloquée", text(comment(back, R.id.toggleRemarqueFive1, null).findViewById(R.id.comment)));
		assertEquals("cric absent\nroue crevée", text(comment(back, R.id.toggleRemarqueFive2, null).findViewById(R.id.comment)));
	}

	@Test
	public void finalSaveNeedsEveryStepAndBothAmounts() throws Exception {
		ActivityVehiculesExpertises form = open(R.id.search, ActivityVehiculesExpert.class, true);
		assertEquals("Renault Megane", text(form.findViewById(R.id.text)));
		type(form, R.id.numeroChassis, "VF1202");
		// An empty kilometrage keeps the form on step 0.
		type(form, R.id.kilometrage, "");
		click(form, R.id.buttons_next_one);
		assertEquals(0, step(form));
		type(form, R.id.kilometrage, "75000");
		click(form, R.id.buttons_next_one);
		// The rank image jumps straight to step 3, past step 2.
		click(form, R.id.imageRank4);
		assertEquals(3, step(form));
		tick(form, R.id.radios_radioGroupOpticLeft0, R.id.radios_radioGroupOpticRight0, R.id.radios_radioGroupFeuArriereGauche0,
				R.id.radios_radioGroupFeuArriereDroite1, R.id.radios_radioGroupAntiBroullard40);
		type(form, R.id.taux_usure_edt, "35");
		// A wear rate alone is not enough: with tolerance empty, next stays on step 3, and it
		// moves on once tolerance is 5.
		click(form, R.id.buttons_next_four);
		assertEquals(3, step(form));
		type(form, R.id.tolerance_edt, "5");
		click(form, R.id.buttons_next_four);
		assertEquals(4, step(form));

		// The final next checks step 5's radios before opening the amounts dialog.
		click(form, R.id.buttons_next_five);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		tick(form, R.id.radios_radioGroupRadio1, R.id.radios_radioGroupLeveVitre2);
		click(form, R.id.buttons_next_five);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.value_expertise)).setText("98000");
		ShadowToast.reset();
		// With the repairs amount empty, submit shows the required toast and sets an error on that
		// field instead of saving.
		assertTrue(dialog.findViewById(R.id.submit).performClick());
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		assertNotNull(((EditText) dialog.findViewById(R.id.value_repairs)).getError());
		((EditText) dialog.findViewById(R.id.value_repairs)).setText("3500");
		assertTrue(dialog.findViewById(R.id.submit).performClick());
		waitUntil(form::isFinishing);

		// Completed with both amounts, a report named after vehicle 202, and the vehicle marked
		// expertised.
		JSONObject stored = server.expertises.get(2L);
		assertEquals("status_completed", stored.getString("status"));
		assertEquals("98000", stored.getString("estimated_price"));
		assertEquals("3500", stored.getString("repairs_cost"));
		assertEquals("broken", stored.getString("fire_back_r"));
		assertEquals("broken_down", stored.getString("accessory_up_electric_filter"));
		assertTrue(stored.getString("report").endsWith("reports/202.html"));
		assertEquals("expertised", server.vehicles.get(202L).getString("expertise_status"));
	}

	@Test
	public void photosByCameraAndGalleryAreUploadedWithTheirView() throws Exception {
		// Registered under the media authority, so content URIs with that authority that the form
		// resolves reach this provider.
		Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
		ActivityVehiculesExpertises form = open(R.id.offers, ActivityVehiculesExpertProgress.class, true);
		assertEquals("Dacia Duster", text(form.findViewById(R.id.text)));
		click(form, R.id.imageviews_imgFace);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick());
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A small JPEG is written where the camera intent asked, then the result is delivered as
		// if the camera had returned.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());

		click(form, R.id.imageviews_imgBack);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick());
		Intent gallery = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// picked must be set before the gallery result is delivered, since query answers with its
		// path.
		media.picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

		// Each upload ends with its progress bar gone; both images are stored on vehicle 302, the
		// face first as front_view, then the back as back_view.
		waitUntil(() -> server.vehicles.get(302L).optJSONArray("images").length() == 2
				&& form.findViewById(R.id.progress_progBack).getVisibility() == View.GONE
				&& form.findViewById(R.id.progress_progFace).getVisibility() == View.GONE);
		JSONArray images = server.vehicles.get(302L).getJSONArray("images");
		assertEquals("[front_view, back_view]", Arrays.asList(images.getJSONObject(0).getString("type_photo"),
				images.getJSONObject(1).getString("type_photo")).toString());
		assertNotNull(((ImageView) form.findViewById(R.id.imageviews_imgBack)).getDrawable());
	}

	/** The host's media provider: the scanner answers a file with its own Uri; the gallery's pick is a file. */
	public static class Media extends ContentProvider {
		/**
		 * File path that every query returns; null until a test sets it.
		 */
		File picked;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// addRow needs exactly one value per column, so this cursor works only for a
			// one-column projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picked.getPath() });
			return cursor;
		}

		/**
		 * The remaining ContentProvider operations are required by the class and answer null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A 40 by 30 bitmap compressed as JPEG at quality 90; try-with-resources closes the stream
	 * before the file is returned.
	 */
	static File jpeg(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void bodyRowsKeepRealZonesWithTheirTypeAndPicture() throws Exception {
		// hint stays on position 0, the hint itself, while zone and type move to position 2.
		Spinner type = spinner("a", "b", "c"), hint = spinner("Zone", "1", "2"), zone = spinner("Zone", "1", "2");
		zone.setSelection(2);
		type.setSelection(2);
		CarrosserieItem kept = new CarrosserieItem(type, zone);
		// Only the row whose zone is off the hint is kept. Type position 2 maps to stripe, and
		// zone position 2 is sent as the text "2".
		assertEquals(Arrays.asList(kept), CarrosserieItem.check(Arrays.asList(new CarrosserieItem(type, hint), kept)));
		assertEquals("{\"zone\":\"2\",\"problem_type\":\"stripe\"}", kept.toJson().toString());
		// Positions 0 and 17 give the first and last of the eighteen zone pictures.
		assertEquals(R.drawable.a1, CarrosserieItem.getImageFromRessources(0));
		assertEquals(R.drawable.a18, CarrosserieItem.getImageFromRessources(17));
	}

	static Spinner spinner(String... items) {
		Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
		// A spinner whose positions follow the given items, shown with the app's search spinner
		// layout.
		spinner.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), R.layout.adapter_search_spinner, items));
		return spinner;
	}
}
