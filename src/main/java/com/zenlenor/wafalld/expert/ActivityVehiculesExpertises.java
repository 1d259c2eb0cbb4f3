/*
 * Runs a five-page vehicle inspection form: each page is a view inflated into a ViewFlipper, and
 * the RailwayView step bar moves with it. Photos come from the camera or the gallery, are shown at
 * once and are uploaded by an UploadTask. Body damage rows, radio choices and five free-text
 * comments are collected, and getJsonSteps joins them into one hand-built JSON string that
 * RapportTask sends as a pre-save or a final save. The form starts from the Expertise passed in
 * the intent. The comment strings, the items list, the pictures map and mDialog (whichever dialog
 * opened last) are shared between the click handlers and the dialogs.
 */
package com.zenlenor.wafalld.expert;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.beans.Body;
import com.zenlenor.wafalld.beans.CarrosserieItem;
import com.zenlenor.wafalld.beans.Expertise;
import com.zenlenor.wafalld.beans.ImageObject;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.RailwayView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the single listener for every button, toggle and image tap, for the zone spinners, for
 * the step bar and for the action bar, so each callback dispatches on the view's id or position.
 */
public class ActivityVehiculesExpertises extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RailwayView.OnRailwayClickListener, ActionBarView.OnBarClickListener {

	// Top View
	private ViewFlipper flipper;
	/**
	 * Advanced with next() together with flipper.showNext() so both stay on the same step; its
	 * phase callbacks jump the flipper straight to a page.
	 */
	private RailwayView railwayView;
	private ActionBarView actionBar;
	// End Top view
	private EditText txtChassis, kilometrage, tauxUsure, tolerance;
	/**
	 * On every page the next button validates that page before moving on, while the save button
	 * sends the whole form as a pre-save without any validation.
	 */
	private Button btnDate, saveOne, nextOne, saveTwo, nextTwo, nextTree, saveTree, nextFour, saveFour, nextFive,
			saveFive;

	/**
	 * Each image view has a progress bar of the same view (face, back, inside, right, left), which
	 * UploadTask shows while that picture is being sent.
	 */
	private ImageView imgFace, imgBack, imgInside, imgRight, imgLeft;
	private ProgressBar progFace, progBack, progInside, progRight, progLeft;
	// Views
	private LayoutInflater mInflater;
	private TextView add;
	// Step 2
	private LinearLayout content;
	/**
	 * Holds one CarrosserieItem per body row, each with its type and zone spinners; entries are
	 * only added, in getView, and saveStepTwo reads them back.
	 */
	private List<CarrosserieItem> items;
	/**
	 * Shows the drawable for the zone last picked in any row's zone spinner.
	 */
	private ImageView screen;
	// Step 3
	private RadioGroup sieges, tapis, plafond, etatMotor, porteD, porteG;
	// Step 4
	private RadioGroup opticLeft, opticRight, lightLeft, lightRight, Antibroullard4;
	// Step 5
	private RadioGroup radio, leveVitre, ouvertureCentralise, Antibroullard5, cric, manivelle, roueSecours;
	// Dialog
	private Dialog mDialog;
	/**
	 * Maps a camera request code to the file the camera was asked to write, so onActivityResult
	 * can find the picture, since a camera result carries no file itself.
	 */
	private HashMap<Integer, File> pictures;
	/**
	 * Holds the "bundle" extra; Constants.BUNDLE_EXPERT_PROGRESS means a saved expertise whose
	 * values must be put back into the form.
	 */
	private String bundleType = null;
	// ToggleButton
	private ToggleButton toggleRemarqueTwo, toggleRemarqueTree, toggleCommentTree, toggleRemarqueFive1,
			toggleRemarqueFive2;

	/**
	 * Comes from the "expertise" intent extra; the title, the picture names and the uploads all
	 * read its vehicle.
	 */
	private Expertise mExpertise;

	/**
	 * Set only when the OK button of the final price dialog passes its check. Until then they are
	 * null, and string concatenation writes them into phase-5 as the text null.
	 */
	private String expertiseValue, repairsValue;
	/**
	 * Hold real newlines while editing; they are stored as the marker brbrbr on save and turned
	 * back into newlines by fillFields.
	 */
	private String remarqueTwo = "", remarqueTree = "", commentTree = "", remarqueFive1 = "", remarqueFive2 = "";

	/**
	 * Registers this activity in the shared Constants.activities list and then builds the whole
	 * form through init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicules_expertises);
		// The contains check keeps the same activity from being added twice.
		if (Constants.activities != null && !Constants.activities.contains(this)) {
			Constants.activities.add(this);
		}
		init();
	}

	private void init() {
		// Starts empty so the equalsIgnoreCase call at the end of init has a string to work on
		// when no "bundle" extra is given.
		bundleType = "";
		// The title line below dereferences mExpertise, so this activity cannot start without the
		// "expertise" extra.
		if (getIntent().hasExtra("expertise"))
			mExpertise = (Expertise) getIntent().getExtras().get("expertise");

		if (getIntent().hasExtra("bundle"))
			bundleType = getIntent().getExtras().getString("bundle");

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		railwayView = (RailwayView) findViewById(R.id.railwayView);
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		flipper = (ViewFlipper) findViewById(R.id.flipper);

		// The pages are inflated without a parent and added in step order, so flipper child
		// indexes 0 to 4 are steps one to five, which the onPhase callbacks depend on.
		View pageOne = mInflater.inflate(R.layout.view_step_one, null);
		View pageTow = mInflater.inflate(R.layout.view_step_two, null);
		View pageTree = mInflater.inflate(R.layout.view_step_tree, null);
		View pageFour = mInflater.inflate(R.layout.view_step_four, null);
		View pageFive = mInflater.inflate(R.layout.view_step_five, null);

		flipper.addView(pageOne);
		flipper.addView(pageTow);
		flipper.addView(pageTree);
		flipper.addView(pageFour);
		flipper.addView(pageFive);
		railwayView.setOnItemPhaseClicked(this);
		// The title is the vehicle's brand and model joined by a space.
		actionBar.setTitle(mExpertise.getVehicule().getBrand() + " " + mExpertise.getVehicule().getModel());
		actionBar.setOnBarClickListener(this);
		actionBar.setLeftIcon(R.drawable.retour);

		pictures = new HashMap<Integer, File>();
		// Step 1
		txtChassis = (EditText) findViewById(R.id.numeroChassis);
		// These lookups go through the activity and still find widgets inside the pages, because
		// every page is already attached under the flipper; done before addView, they would return
		// null.
		kilometrage = (EditText) findViewById(R.id.kilometrage);
		btnDate = (Button) findViewById(R.id.date);
		imgFace = (ImageView) findViewById(R.id.imageviews_imgFace);
		imgBack = (ImageView) findViewById(R.id.imageviews_imgBack);
		imgInside = (ImageView) findViewById(R.id.imageviews_imgInside);
		imgLeft = (ImageView) findViewById(R.id.imageviews_imgLeft);
		imgRight = (ImageView) findViewById(R.id.imageviews_imgRight);
		progFace = (ProgressBar) findViewById(R.id.progress_progFace);
		progRight = (ProgressBar) findViewById(R.id.progress_progRight);
		progLeft = (ProgressBar) findViewById(R.id.progress_progLeft);
		progBack = (ProgressBar) findViewById(R.id.progress_progBack);
		progInside = (ProgressBar) findViewById(R.id.progress_progInside);
		nextOne = (Button) findViewById(R.id.buttons_next_one);
		saveOne = (Button) findViewById(R.id.buttons_save_one);

		// A tap on any picture runs onClick, which opens the camera-or-gallery dialog for that
		// view.
		imgInside.setOnClickListener(this);
		imgFace.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		nextOne.setOnClickListener(this);
		saveOne.setOnClickListener(this);
		btnDate.setOnClickListener(this);

		// Step 2
		// drop
		items = new ArrayList<CarrosserieItem>();
		//
		content = (LinearLayout) findViewById(R.id.content);
		// The add label appends a new empty body row.
		add = (TextView) findViewById(R.id.add);
		screen = (ImageView) findViewById(R.id.imageviews_screen);
		//
		toggleRemarqueTwo = (ToggleButton) findViewById(R.id.toggleRemarqueTwo);
		nextTwo = (Button) findViewById(R.id.buttons_next_two);
		saveTwo = (Button) findViewById(R.id.buttons_save_two);
		//
		nextTwo.setOnClickListener(this);
		saveTwo.setOnClickListener(this);
		add.setOnClickListener(this);
		// Each comment toggle opens the comment dialog instead of acting as a plain switch.
		toggleRemarqueTwo.setOnClickListener(this);
		//
		// Step 3
		sieges = (RadioGroup) findViewById(R.id.radioGroupSiege);
		tapis = (RadioGroup) findViewById(R.id.radioGroupTapis);
		plafond = (RadioGroup) findViewById(R.id.radioGroupPlafond);
		etatMotor = (RadioGroup) findViewById(R.id.radioGroupEtatMotor);
		porteD = (RadioGroup) findViewById(R.id.radioGroupPorteD);
		porteG = (RadioGroup) findViewById(R.id.radioGroupPorteG);

		// The two step-3 toggles keep separate texts: remarqueTree for the saddlery remark and
		// commentTree for the engine comment.
		toggleRemarqueTree = (ToggleButton) findViewById(R.id.toggleRemarqueTree);
		toggleCommentTree = (ToggleButton) findViewById(R.id.toggleCommentTree);
		nextTree = (Button) findViewById(R.id.buttons_next_tree);
		saveTree = (Button) findViewById(R.id.buttons_save_tree);
		//
		nextTree.setOnClickListener(this);
		saveTree.setOnClickListener(this);
		toggleRemarqueTree.setOnClickListener(this);
		toggleCommentTree.setOnClickListener(this);
		// Step 4
		opticLeft = (RadioGroup) findViewById(R.id.radioGroupOpticLeft);
		opticRight = (RadioGroup) findViewById(R.id.radioGroupOpticRight);
		lightLeft = (RadioGroup) findViewById(R.id.radioGroupFeuArriereGauche);
		lightRight = (RadioGroup) findViewById(R.id.radioGroupFeuArriereDroite);
		Antibroullard4 = (RadioGroup) findViewById(R.id.radioGroupAntiBroullard4);
		// Read as numbers in checkFourthStep and sent as typed in saveStepFour.
		tauxUsure = (EditText) findViewById(R.id.taux_usure_edt);
		tolerance = (EditText) findViewById(R.id.tolerance_edt);
		nextFour = (Button) findViewById(R.id.buttons_next_four);
		saveFour = (Button) findViewById(R.id.buttons_save_four);
		//
		nextFour.setOnClickListener(this);
		saveFour.setOnClickListener(this);
		// Step 5
		radio = (RadioGroup) findViewById(R.id.radioGroupRadio);
		leveVitre = (RadioGroup) findViewById(R.id.radioGroupLeveVitre);
		ouvertureCentralise = (RadioGroup) findViewById(R.id.radioGroupOuvertureCentralisee);
		Antibroullard5 = (RadioGroup) findViewById(R.id.radioGroupAntibroullard5);
		cric = (RadioGroup) findViewById(R.id.radioGroupCric);
		manivelle = (RadioGroup) findViewById(R.id.radioGroupManivelle);
		roueSecours = (RadioGroup) findViewById(R.id.radioGroupRoueSecours);
		// Step 5 has two comment toggles: one for the electric comment and one for the accessory
		// comment.
		toggleRemarqueFive1 = (ToggleButton) findViewById(R.id.toggleRemarqueFive1);
		toggleRemarqueFive2 = (ToggleButton) findViewById(R.id.toggleRemarqueFive2);
		nextFive = (Button) findViewById(R.id.buttons_next_five);
		saveFive = (Button) findViewById(R.id.buttons_save_five);
		//
		nextFive.setOnClickListener(this);
		saveFive.setOnClickListener(this);
		toggleRemarqueFive1.setOnClickListener(this);
		toggleRemarqueFive2.setOnClickListener(this);

		// Sets up Constants.imageLoader, which fillFields uses to show pictures already stored for
		// the vehicle.
		Utils.initImageLoader(this);

		// Defaults the date to today; fillFields replaces it with the saved start date when there
		// is one.
		btnDate.setText(Utils.formatDate(new Date()));

		// The mileage is prefilled from the vehicle record whatever the bundle type, formatted by
		// Utils.formating.
		if (mExpertise != null && mExpertise.getVehicule() != null)
			kilometrage.setText(Utils.formating(mExpertise.getVehicule().getKilometers()));

		// Only an expertise in progress gets its saved values put back; a new one keeps the
		// defaults set above.
		if (bundleType.equalsIgnoreCase(Constants.BUNDLE_EXPERT_PROGRESS))
			fillFields();
	}

	/**
	 * Puts a saved expertise back into all five pages. Body rows are rebuilt through
	 * getView(body), so they also land in items and will be sent again on the next save.
	 */
	private void fillFields() {

		if (mExpertise != null) {
			txtChassis.setText(mExpertise.getChassisNumber());
			btnDate.setText(Utils.formatDate(mExpertise.getStartAt() != null ? mExpertise.getStartAt() : new Date()));
			// Each stored image is matched on its view tag against the five picture constants;
			// tags that match none are skipped, and a later image with the same tag replaces the
			// earlier one on screen.
			if (mExpertise.getVehicule().getImagesObjects() != null && mExpertise.getVehicule().getImagesObjects().size() > 0) {
				ArrayList<ImageObject> items = mExpertise.getVehicule().getImagesObjects();
				for (int i = 0; i < items.size(); i++) {
					ImageObject item = items.get(i);
					if (item.getVue().equals(Constants.PICTURE_FACE))
						Constants.imageLoader.displayImage(item.getLink(), imgFace, Constants.options);
					else if (item.getVue().equals(Constants.PICTURE_BACK))
						Constants.imageLoader.displayImage(item.getLink(), imgBack, Constants.options);
					else if (item.getVue().equals(Constants.PICTURE_INSIDE))
						Constants.imageLoader.displayImage(item.getLink(), imgInside, Constants.options);
					else if (item.getVue().equals(Constants.PICTURE_RIGHT))
						Constants.imageLoader.displayImage(item.getLink(), imgRight, Constants.options);
					else if (item.getVue().equals(Constants.PICTURE_LEFT))
						Constants.imageLoader.displayImage(item.getLink(), imgLeft, Constants.options);
				}
			}

			// Each saved body becomes a row just like one added by hand, with both spinners set to
			// the saved positions.
			if (mExpertise.getBodies() != null)
				for (int i = 0; i < mExpertise.getBodies().size(); i++) {
					Body body = mExpertise.getBodies().get(i);
					content.addView(getView(body));
				}

			// Turns the brbrbr markers back into newlines and checks the toggle when there is
			// text, so the toggle shows whether a remark exists.
			remarqueTwo = mExpertise.getBodyComment().replace("brbrbr", "\n");
			if (remarqueTwo != null && remarqueTwo.length() > 0)
				toggleRemarqueTwo.setChecked(true);

			// The stored value goes through Utils.getRadioStep3, and Utils.checkRadiotype3 then
			// chooses among the three button ids of the group, given in order 1, 2, 3.
			Utils.checkRadiotype3(sieges, Utils.getRadioStep3(mExpertise.getSaddlerySeat()),
					R.id.radios_radioGroupSiege1, R.id.radios_radioGroupSiege2, R.id.radios_radioGroupSiege3);

			Utils.checkRadiotype3(tapis, Utils.getRadioStep3(mExpertise.getSaddleryCarpets()),
					R.id.radios_radioGroupTapis1, R.id.radios_radioGroupTapis2, R.id.radios_radioGroupTapis3);

			Utils.checkRadiotype3(plafond, Utils.getRadioStep3(mExpertise.getSaddleryCeilings()),
					R.id.radios_radioGroupPlafond1, R.id.radios_radioGroupPlafond2, R.id.radios_radioGroupPlafond3);

			Utils.checkRadiotype3(etatMotor, Utils.getRadioStep3(mExpertise.getEngineState()),
					R.id.radios_radioGroupEtatMotor1, R.id.radios_radioGroupEtatMotor2, R.id.radios_radioGroupEtatMotor3);

			Utils.checkRadiotype3(porteD, Utils.getRadioStep3(mExpertise.getSaddleryGarnitureDoor_R()),
					R.id.radios_radioGroupPorteD1, R.id.radios_radioGroupPorteD2, R.id.radios_radioGroupPorteD3);

			Utils.checkRadiotype3(porteG, Utils.getRadioStep3(mExpertise.getSaddleryGarnitureDoor_L()),
					R.id.radios_radioGroupPorteG1, R.id.radios_radioGroupPorteG2, R.id.radios_radioGroupPorteG3);

			remarqueTree = mExpertise.getSaddleryComment().replace("brbrbr", "\n");
			commentTree = mExpertise.getEngineComment().replace("brbrbr", "\n");
			if (remarqueTree != null && remarqueTree.length() > 0)
				toggleRemarqueTree.setChecked(true);
			if (commentTree != null && commentTree.length() > 0)
				toggleCommentTree.setChecked(true);

			// The step-4 groups have four buttons, passed as 1, 2, 3 and then the 0 button, for
			// Utils.checkRadiotype4 to choose from after Utils.getRadioStep4.
			Utils.checkRadiotype4(opticLeft, Utils.getRadioStep4(mExpertise.getOpticalBefor_L()),
					R.id.radios_radioGroupOpticLeft1, R.id.radios_radioGroupOpticLeft2,
					R.id.radios_radioGroupOpticLeft3, R.id.radios_radioGroupOpticLeft0);

			Utils.checkRadiotype4(opticRight, Utils.getRadioStep4(mExpertise.getOpticalBefor_R()),
					R.id.radios_radioGroupOpticRight1, R.id.radios_radioGroupOpticRight2,
					R.id.radios_radioGroupOpticRight3, R.id.radios_radioGroupOpticRight0);

			Utils.checkRadiotype4(lightLeft, Utils.getRadioStep4(mExpertise.getFireBack_L()),
					R.id.radios_radioGroupFeuArriereGauche1, R.id.radios_radioGroupFeuArriereGauche2,
					R.id.radios_radioGroupFeuArriereGauche3, R.id.radios_radioGroupFeuArriereGauche0);

			Utils.checkRadiotype4(lightRight, Utils.getRadioStep4(mExpertise.getFireBack_R()),
					R.id.radios_radioGroupFeuArriereDroite1, R.id.radios_radioGroupFeuArriereDroite2,
					R.id.radios_radioGroupFeuArriereDroite3, R.id.radios_radioGroupFeuArriereDroite0);

			Utils.checkRadiotype4(Antibroullard4, Utils.getRadioStep4(mExpertise.getAntifog()),
					R.id.radios_radioGroupAntiBroullard41, R.id.radios_radioGroupAntiBroullard42,
					R.id.radios_radioGroupAntiBroullard43, R.id.radios_radioGroupAntiBroullard40);

			// The wear rate is floored before it is shown: 37.8 gives "37", while 0 or 0.9 leaves
			// the field empty.
			if ((int) Math.floor(mExpertise.getPneumaticWearRate()) > 0)
				tauxUsure.setText("" + ((int) Math.floor(mExpertise.getPneumaticWearRate())));

			if ((int) Math.floor(mExpertise.getPneumaticTolerance()) > 0)
				tolerance.setText("" + ((int) Math.floor(mExpertise.getPneumaticTolerance())));

			// Step-5 groups have two buttons. The radio, window, central opening and fog groups go
			// through Utils.getRadioStep51, while the jack, crank and spare wheel groups go
			// through Utils.getRadioStep52.
			Utils.checkRadiotype5(radio, Utils.getRadioStep51(mExpertise.getRadio()), R.id.radios_radioGroupRadio1,
					R.id.radios_radioGroupRadio2);

			Utils.checkRadiotype5(leveVitre, Utils.getRadioStep51(mExpertise.getElectricFilter()),
					R.id.radios_radioGroupLeveVitre1, R.id.radios_radioGroupLeveVitre2);

			Utils.checkRadiotype5(ouvertureCentralise, Utils.getRadioStep51(mExpertise.getCentralOpening()),
					R.id.radios_radioGroupOuvertureCentralisee1, R.id.radios_radioGroupOuvertureCentralisee2);

			Utils.checkRadiotype5(Antibroullard5, Utils.getRadioStep51(mExpertise.getFog()),
					R.id.radios_radioGroupAntibroullard51, R.id.radios_radioGroupAntibroullard52);

			Utils.checkRadiotype5(cric, Utils.getRadioStep52(mExpertise.getCrik()), R.id.radios_radioGroupCric1,
					R.id.radios_radioGroupCric2);

			Utils.checkRadiotype5(manivelle, Utils.getRadioStep52(mExpertise.getCrank()),
					R.id.radios_radioGroupManivelle1, R.id.radios_radioGroupManivelle2);

			Utils.checkRadiotype5(roueSecours, Utils.getRadioStep52(mExpertise.getSpareWheel()),
					R.id.radios_radioGroupRoueSecours1, R.id.radios_radioGroupRoueSecours2);

			// Same restore rule as the other comments: markers become newlines, and a non-empty
			// text checks its toggle.
			remarqueFive1 = mExpertise.getElectricComment().replace("brbrbr", "\n");
			remarqueFive2 = mExpertise.getCommentAccessory().replace("brbrbr", "\n");
			if (remarqueFive1 != null && remarqueFive1.length() > 0)
				toggleRemarqueFive1.setChecked(true);
			if (remarqueFive2 != null && remarqueFive2.length() > 0)
				toggleRemarqueFive2.setChecked(true);
		}

	}

	/**
	 * Builds the target file under external storage in /WafaLLD/ as picture_ followed by the brand
	 * and the number; brand X with number 2 gives picture_X_2. The same name is reused for the
	 * same view, so a retake overwrites the file. The camera starts with number as its request
	 * code, and the returned file must be stored in pictures by the caller.
	 */
	public File startingCamera(int number) {
		// create a File object for the parent directory
		File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/WafaLLD/");

		File fileName = new File(wallpaperDirectory, "picture_" + mExpertise.getVehicule().getBrand() + "_" + number);

		// The directory must exist before the camera app tries to write the output file into it.
		Utils.checkAndCreateDirectory("/WafaLLD");
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileName));
		cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
		startActivityForResult(cameraIntent, number);
		return fileName;
	}

	/**
	 * Uses number times ten as the request code, so 3 becomes 30; onActivityResult then goes down
	 * its gallery branch for it, not the camera branch.
	 */
	public void startGallery(int number) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.startActivityForResult(photoPickerIntent, number * 10);
	}

	/**
	 * Turns a gallery content Uri into a file path by asking the content resolver for the
	 * MediaStore DATA column and reading the first row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera or picker, leaves the form
		// unchanged.
		if (resultCode == RESULT_OK) {
			File fileSelected;
			System.out.println(" here" + requestCode);
			Bitmap bitmap;
			Uri selectedImageUri;
			switch (requestCode) {
			// From Camera
			case Constants.TAKE_PICTURE_FACE:
				// The camera gives back no data, so the file comes from the pictures map filled in
				// showChooseDialog; the exists check skips the case where nothing was written.
				fileSelected = pictures.get(Constants.TAKE_PICTURE_FACE);
				if (fileSelected != null && fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgFace.setImageBitmap(bitmap);
					imgFace.setScaleType(ImageView.ScaleType.FIT_XY);
					// The upload sends the decoded bitmap, not the file, tagged with the view
					// constant so the server can tell the five pictures apart.
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_FACE, progFace).execute();
				}
				break;
			case Constants.TAKE_PICTURE_RIGHT:
				fileSelected = pictures.get(Constants.TAKE_PICTURE_RIGHT);
				if (fileSelected != null && fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgRight.setImageBitmap(bitmap);
					imgRight.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_RIGHT, progRight).execute();
				}
				break;
			case Constants.TAKE_PICTURE_LEFT:
				fileSelected = pictures.get(Constants.TAKE_PICTURE_LEFT);
				if (fileSelected != null && fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgLeft.setImageBitmap(bitmap);
					imgLeft.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_LEFT, progLeft).execute();
				}
				break;
			case Constants.TAKE_PICTURE_INSIDE:
				fileSelected = pictures.get(Constants.TAKE_PICTURE_INSIDE);
				if (fileSelected != null && fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgInside.setImageBitmap(bitmap);
					imgInside.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_INSIDE, progInside).execute();
				}
				break;
			case Constants.TAKE_PICTURE_BACK:
				fileSelected = pictures.get(Constants.TAKE_PICTURE_BACK);
				if (fileSelected != null && fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgBack.setImageBitmap(bitmap);
					imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_BACK, progBack).execute();
				}
				break;
			// Gallary
			case Constants.TAKE_PICTURE_FACE_GALLERY:
				// A gallery result carries the picked image's Uri, which getPath turns into a file
				// path before the same decode, show and upload steps run.
				selectedImageUri = data.getData();
				fileSelected = new File(getPath(selectedImageUri));
				if (fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgFace.setImageBitmap(bitmap);
					imgFace.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_FACE, progFace).execute();
				}
				break;
			case Constants.TAKE_PICTURE_RIGHT_GALLERY:
				selectedImageUri = data.getData();
				fileSelected = new File(getPath(selectedImageUri));
				if (fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgRight.setImageBitmap(bitmap);
					imgRight.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_RIGHT, progRight).execute();
				}
				break;
			case Constants.TAKE_PICTURE_LEFT_GALLERY:
				selectedImageUri = data.getData();
				fileSelected = new File(getPath(selectedImageUri));
				if (fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgLeft.setImageBitmap(bitmap);
					imgLeft.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_LEFT, progLeft).execute();
				}
				break;
			case Constants.TAKE_PICTURE_INSIDE_GALLERY:
				selectedImageUri = data.getData();
				fileSelected = new File(getPath(selectedImageUri));
				if (fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgInside.setImageBitmap(bitmap);
					imgInside.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_INSIDE, progInside).execute();
				}
				break;
			case Constants.TAKE_PICTURE_BACK_GALLERY:
				selectedImageUri = data.getData();
				fileSelected = new File(getPath(selectedImageUri));
				if (fileSelected.exists()) {
					bitmap = Utils.decodeFile(getApplicationContext(), fileSelected);
					imgBack.setImageBitmap(bitmap);
					imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
					new UploadTask(bitmap, mExpertise.getVehicule(), Constants.PICTURE_BACK, progBack).execute();
				}
				break;
			default:
				break;
			}
		}
	}

	// //////////////////////////// Check Steps \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
	private boolean checkFirstStep() {
		// Step 1 passes only when both the chassis number and the mileage are non-empty.
		String chassis = txtChassis.getEditableText().toString();
		String km = kilometrage.getEditableText().toString();
		return (chassis != null && chassis.length() > 0) && (km != null && km.length() > 0);
	}

	/**
	 * Step 2 always passes; an empty body list is still sent, as the placeholder object built in
	 * saveStepTwo.
	 */
	private boolean checkSecondStep() {
		return true;
	}

	/**
	 * A group with no checked button returns -1, so each of these five groups needs a choice
	 * before step 4 can open.
	 */
	private boolean checkThirdStep() {
		return (tapis.getCheckedRadioButtonId() != -1) && (plafond.getCheckedRadioButtonId() != -1)
				&& (etatMotor.getCheckedRadioButtonId() != -1) && (porteD.getCheckedRadioButtonId() != -1)
				&& (porteG.getCheckedRadioButtonId() != -1);
	}

	/**
	 * Both numbers must lie in 0 to 100, and all five groups and both fields must be filled. Input
	 * "120" shows "Taux incorrects" and returns false, and onClick then also shows the
	 * required-fields toast; "45.5" and "10" pass the range check.
	 */
	private boolean checkFourthStep() {
		String tauxText = tauxUsure.getEditableText().toString();
		String toleranceText = tolerance.getEditableText().toString();
		// This local tolerance hides the EditText field of the same name until the method ends.
		double taux = 0, tolerance = 0;
		try {
			if (tauxText != null && tauxText.length() > 0)
				taux = Double.parseDouble(tauxText);
			if (toleranceText != null && toleranceText.length() > 0)
				tolerance = Double.parseDouble(toleranceText);
		} catch (NumberFormatException e) {
			// A rate that is no number, such as a lone "." or "-", is refused like one out of range
			taux = -1;
		}

		// An empty field counts as 0 here and passes the range check; the length checks in the
		// return statement are what turn it down.
		if (!(taux >= 0 && taux <= 100 && tolerance >= 0 && tolerance <= 100)) {
			Toast.makeText(this, "Taux incorrects", Toast.LENGTH_LONG).show();
			return false;
		}

		return (opticLeft.getCheckedRadioButtonId() != -1) && (opticRight.getCheckedRadioButtonId() != -1)
				&& (lightLeft.getCheckedRadioButtonId() != -1) && (lightRight.getCheckedRadioButtonId() != -1)
				&& (Antibroullard4.getCheckedRadioButtonId() != -1) && tauxText.length() > 0 && toleranceText.length() > 0;
	}

	/**
	 * Step 5 asks only for the radio and window choices before the price dialog opens.
	 */
	private boolean checkFifthStep() {
		return (radio.getCheckedRadioButtonId() != -1) && (leveVitre.getCheckedRadioButtonId() != -1);
	}

	private void showToast() {
		Toast.makeText(this, "Veillez remplir les champs obligatoires !", Toast.LENGTH_LONG).show();
	}

	/**
	 * Tells whether a stored comment has text; the comment toggles use it to reset their own
	 * checked state.
	 */
	private boolean checkText(String str) {
		if (str != null && str.length() > 0)
			return true;
		return false;
	}

	// //////////////////////////// End \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

	// //////////////////////////// Events \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Step 1
		// Image Face
		case R.id.imageviews_imgFace:
			// The picture is uploaded as soon as it is picked, so the dialog opens only when the
			// device is online; otherwise a short toast is shown.
			if (Utils.isOnline(getApplicationContext()))
				showChooseDialog(this, Constants.TAKE_PICTURE_FACE);
			else
				showToast(R.string.unavailable_internet_connectivity);
			break;
		// Image Right
		case R.id.imageviews_imgRight:
			if (Utils.isOnline(getApplicationContext()))
				showChooseDialog(this, Constants.TAKE_PICTURE_RIGHT);
			else
				showToast(R.string.unavailable_internet_connectivity);
			break;
		// Image Left
		case R.id.imageviews_imgLeft:
			if (Utils.isOnline(getApplicationContext()))
				showChooseDialog(this, Constants.TAKE_PICTURE_LEFT);
			else
				showToast(R.string.unavailable_internet_connectivity);
			break;
		// Image Inside
		case R.id.imageviews_imgInside:
			if (Utils.isOnline(getApplicationContext()))
				showChooseDialog(this, Constants.TAKE_PICTURE_INSIDE);
			else
				showToast(R.string.unavailable_internet_connectivity);
			break;
		// Image Back
		case R.id.imageviews_imgBack:
			if (Utils.isOnline(getApplicationContext()))
				showChooseDialog(this, Constants.TAKE_PICTURE_BACK);
			else
				showToast(R.string.unavailable_internet_connectivity);
			break;
		// Date
		case R.id.date:
			// The picked date is written into the button text, which saveStepOne sends as the
			// start date.
			chooseDateDialog();
			break;
		// Buttons Step 1
		case R.id.buttons_next_one:
			// The flipper and the step bar move forward only together, and only when the page
			// check passes.
			if (checkFirstStep()) {
				flipper.showNext();
				railwayView.next();
			} else
				showToast();
			break;
		case R.id.buttons_save_one:
			// A pre-save sends all five phases, not only this page, and RapportTask then closes
			// the activity.
			new RapportTask().execute(Constants.PRE_SAVE);
			break;
		// Step2
		// Add Button
		case R.id.add:
			System.out.println("add");
			// The new row is added at the end and registered in items by getView.
			content.addView(getView());
			break;
		// Buttons Step 2
		case R.id.buttons_next_two:
			if (checkSecondStep()) {
				flipper.showNext();
				railwayView.next();
			} else
				showToast();
			break;
		case R.id.buttons_save_two:
			new RapportTask().execute(Constants.PRE_SAVE);
			break;
		// Buttons Step 3
		case R.id.buttons_next_tree:
			if (checkThirdStep()) {
				flipper.showNext();
				railwayView.next();
			} else
				showToast();
			break;
		case R.id.buttons_save_tree:
			new RapportTask().execute(Constants.PRE_SAVE);
			break;
		// Buttons Step 4
		case R.id.buttons_next_four:
			if (checkFourthStep()) {
				flipper.showNext();
				railwayView.next();
			} else
				showToast();
			break;
		case R.id.buttons_save_four:
			new RapportTask().execute(Constants.PRE_SAVE);
			break;
		// Buttons Step 5
		case R.id.buttons_next_five:
			// The last step does not move the flipper; it opens the price dialog, from which the
			// final save is sent.
			if (checkFifthStep()) {
				showExpertiseDialog(this);
			} else
				showToast();
			break;
		case R.id.buttons_save_five:
			new RapportTask().execute(Constants.PRE_SAVE);
			break;
		case R.id.toggleRemarqueTwo:
			// A tap flips the toggle by itself, so its state is reset to whether text exists, and
			// only the dialog's validate button changes it after that.
			toggleRemarqueTwo.setChecked(checkText(remarqueTwo));
			showCommentaryDialog(this, toggleRemarqueTwo, remarqueTwo);
			break;
		case R.id.toggleRemarqueTree:
			toggleRemarqueTree.setChecked(checkText(remarqueTree));
			showCommentaryDialog(this, toggleRemarqueTree, remarqueTree);
			break;
		case R.id.toggleCommentTree:
			toggleCommentTree.setChecked(checkText(commentTree));
			showCommentaryDialog(this, toggleCommentTree, commentTree);
			break;
		case R.id.toggleRemarqueFive1:
			toggleRemarqueFive1.setChecked(checkText(remarqueFive1));
			showCommentaryDialog(this, toggleRemarqueFive1, remarqueFive1);
			break;
		case R.id.toggleRemarqueFive2:
			toggleRemarqueFive2.setChecked(checkText(remarqueFive2));
			showCommentaryDialog(this, toggleRemarqueFive2, remarqueFive2);
			break;
		}

	}

	/**
	 * Builds an empty body row, with both spinners on their first entries.
	 */
	private View getView() {
		return getView(null);
	}

	/**
	 * Inflates one body row and fills its type and zone spinners. For a saved body, the stored
	 * zone and problem are used as spinner positions. The row is recorded in items, but the caller
	 * must add the returned view to content.
	 */
	private View getView(Body body) {
		View view = mInflater.inflate(R.layout.view_item_carosserie, null);
		Spinner type = (Spinner) view.findViewById(R.id.spinners_item_type);
		Spinner zone = (Spinner) view.findViewById(R.id.spinners_item_zone);

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner,
				Constants.getTypes(getApplicationContext()));
		typeAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		type.setAdapter(typeAdapter);

		ArrayAdapter<String> zoneAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner,
				Constants.getZones());
		zoneAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		zone.setAdapter(zoneAdapter);
		// Every zone spinner reports to this activity, so whichever row changes last decides the
		// picture in screen.
		zone.setOnItemSelectedListener(this);
		if (body != null) {
			zone.setSelection(body.getZone());
			type.setSelection(body.getProblem());
		}

		// Registration happens here for both new and restored rows, and saveStepTwo reads the rows
		// from items.
		items.add(new CarrosserieItem(type, zone));
		return view;
	}

	/**
	 * Shows a string resource as a short toast using the application context.
	 */
	private void showToast(int id) {
		Toast.makeText(getApplicationContext(), getString(id), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner position is turned into a drawable by
		// CarrosserieItem.getImageFromRessources.
		screen.setImageResource(CarrosserieItem.getImageFromRessources(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With nothing selected, screen falls back to the a1 drawable.
		screen.setImageResource(R.drawable.a1);
	}

	// ///////////////////////////////////////////// Railway Events \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

	@Override
	public void onPhaseOneClicked(View view) {
		// A tap on a step jumps straight to that page and runs none of the step checks.
		flipper.setDisplayedChild(0);
	}

	@Override
	public void onPhaseTwoClicked(View view) {
		flipper.setDisplayedChild(1);
	}

	@Override
	public void onPhaseTreeClicked(View view) {
		flipper.setDisplayedChild(2);
	}

	@Override
	public void onPhaseFourClicked(View view) {
		flipper.setDisplayedChild(3);
	}

	@Override
	public void onPhaseFiveClicked(View view) {
		flipper.setDisplayedChild(4);
	}

	// ///////////////////////////////////////////// END \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

	// //////////////////////////// End \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

	// //////////////////////////// Send to WebService to server \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

	private class RapportTask extends AsyncTask<String, String, String> {

		/**
		 * Sends the whole form on a background thread and closes the activity afterwards. Because
		 * the progress dialog can be cancelled, only the dialog goes away; the task keeps running.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(ActivityVehiculesExpertises.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		/**
		 * Dismisses the progress dialog; onPostExecute calls this too, so both paths close it the
		 * same way.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			onCancelled();
			Utils.debuging(result);
			// mDialog may be the price dialog that started a final save, so it is closed before
			// the activity finishes.
			if (mDialog != null)
				mDialog.dismiss();
			// The activity finishes after any response, using the same slide as the back button;
			// the result is only passed to Utils.debuging.
			finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the mileage, builds the JSON from every page through getJsonSteps and sends it
			// with params[0] (PRE_SAVE or SAVE) as the mode, then calls Services.loginExpert
			// before returning the response.
			String km = kilometrage.getEditableText().toString();
			String response = Services.sendExpertiseRapport(getApplicationContext(), getJsonSteps(), mExpertise,
					params[0], km);
			Services.loginExpert(ActivityVehiculesExpertises.this);
			return response;
		}
	}

	/**
	 * Uploads one picture and shows the progress bar it was given while the request runs; one task
	 * is started per picked picture.
	 */
	class UploadTask extends AsyncTask<Void, Integer, String> {
		private Vehicule mVehicule;
		private String vue;
		private Bitmap picture;
		private ProgressBar progress;

		public UploadTask(Bitmap picture, Vehicule vehicule, String vue, ProgressBar progress) {
			super();
			this.picture = picture;
			this.vue = vue;
			this.progress = progress;
			mVehicule = vehicule;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the upload starts.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread; the result is only printed to the error stream when it is
			// not null.
			return Services.callPostWebServicePictures(getApplicationContext(), picture, mVehicule, vue);
		}

		@Override
		protected void onPostExecute(String result) {
			progress.setVisibility(View.GONE);
			if (result != null)
				System.err.println(result);
		}
	}

	/**
	 * Asks for the estimated value and the repairs cost; OK stores both and starts the final save,
	 * while close or cancel just dismisses.
	 */
	private void showExpertiseDialog(Context context) {

		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					mDialog.dismiss();
					break;
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		// The dialog is an anonymous subclass that builds its content in onCreate, which runs when
		// show() is called, so its views exist only from then on.
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				this.setContentView(R.layout.dialog_expertise);
				final EditText valueExpertise = (EditText) findViewById(R.id.value_expertise);
				final EditText valueRepairs = (EditText) findViewById(R.id.value_repairs);
				ImageView closeButton = (ImageView) findViewById(R.id.close);
				Button okButton = (Button) findViewById(R.id.submit);

				// Saved amounts are floored before being shown: 12500.75 gives "12500", and a zero
				// or negative amount leaves the field empty.
				if (mExpertise != null) {
					if (mExpertise.getEstimatedPrice() > 0)
						valueExpertise.setText("" + ((int) Math.floor(mExpertise.getEstimatedPrice())));
					if (mExpertise.getRepairsCost() > 0)
						valueRepairs.setText("" + ((int) Math.floor(mExpertise.getRepairsCost())));
				}
				closeButton.setOnClickListener(mOnClickListener);
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both fields must be non-empty; each empty one is marked with the
						// empty-field error by this dialog's checkText.
						if (checkText(valueExpertise) && checkText(valueRepairs)) {
							expertiseValue = valueExpertise.getEditableText().toString();
							repairsValue = valueRepairs.getEditableText().toString();
							// SAVE marks the report as final; RapportTask dismisses this dialog
							// and closes the activity when it ends.
							new RapportTask().execute(Constants.SAVE);
						} else {
							showToast();
						}
					}
				});
			}

			// Unlike the activity's checkText, this one also sets an error on an empty field.
			private boolean checkText(EditText edit) {
				if (edit.getEditableText().toString() != null && !edit.getEditableText().toString().equals("")) {
					return true;
				} else {
					edit.setError(getString(R.string.empty_edittext));
					return false;
				}
			}
		};

		// requestWindowFeature must come before the content is set, and that happens in the
		// dialog's onCreate during show().
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	// Escapes backslashes and quotes so user text stays inside its JSON string
	private static String escapeJson(String value) {
		// A null value stays null. Backslashes are doubled before quotes are escaped, so the added
		// backslashes are not doubled again: a"b\c becomes a\"b\\c.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds the phase-1 member: the start date as shown on the date button and the escaped
	 * chassis number, or an empty string when the field is blank.
	 */
	private String saveStepOne() {
		String chassisNumber = "";
		if (txtChassis.getEditableText().toString().length() > 0)
			chassisNumber = escapeJson(txtChassis.getEditableText().toString());

		return "\"phase-1\" : " + "{ " + " \"started_at\": \"" + btnDate.getText() + "\"" + "," + "\"chassis_number\": \""
				+ chassisNumber + "\"" + "}";
	}

	/**
	 * CarrosserieItem.check picks the rows to send; they are joined with commas, the last one
	 * followed by a space, so three rows give a,b,c inside the body array. With none, a single
	 * object with empty zone and problem_type is sent.
	 */
	private String saveStepTwo() {
		// Get List of bodies
		String body = "";
		ArrayList<CarrosserieItem> bodyItems = CarrosserieItem.check(items);
		if (bodyItems.size() > 0) {
			for (int i = 0; i < bodyItems.size(); i++)
				body += bodyItems.get(i).toJson() + (bodyItems.size() == (i + 1) ? " " : ",");
		} else
			body = "{ \"zone\": \"\", " + " \"problem_type\": \"\" }";
		// Newlines become brbrbr before escaping, so the remark stays on one line inside its JSON
		// string.
		return "\"phase-2\" : {" + "\"body_comment\": \"" + escapeJson(remarqueTwo.replace("\n", "brbrbr"))
				+ "\", \"body\":[ " + body + "]}";
	}

	/**
	 * Builds phase-3 from the six step-3 groups, read through Utils.getSelectedRadio in mode 1,
	 * plus the engine and saddlery comments in brbrbr form.
	 */
	private String saveStepTree() {
		return "\"phase-3\" : {" + "\"saddlery_seat\": \"" + Utils.getSelectedRadio(sieges, 1) + "\", "
				+ "\"saddlery_carpets\": \"" + Utils.getSelectedRadio(tapis, 1) + "\", "
				+ "\"saddlery_garniture_door_R\": \"" + Utils.getSelectedRadio(porteD, 1) + "\", "
				+ "\"saddlery_garniture_door_L\": \"" + Utils.getSelectedRadio(porteG, 1) + "\","
				+ "\"saddlery_ceilings\": \"" + Utils.getSelectedRadio(plafond, 1) + "\", " + "\"engine_state\": \""
				+ Utils.getSelectedRadio(etatMotor, 1) + "\", \"engine_comment\": \""
				+ escapeJson(commentTree.replace("\n", "brbrbr")) + "\", " + "\"saddlery_comment\": \""
				+ escapeJson(remarqueTree.replace("\n", "brbrbr")) + "\"" + "}";
	}

	/**
	 * Builds phase-4 from the five step-4 groups in mode 2, with the wear rate and tolerance sent
	 * as the text typed, or empty.
	 */
	private String saveStepFour() {
		String tauxUsureText = "";
		if (tauxUsure.getEditableText().toString().length() > 0)
			tauxUsureText = tauxUsure.getEditableText().toString();
		String toleranceText = "";
		if (tolerance.getEditableText().toString().length() > 0)
			toleranceText = tolerance.getEditableText().toString();

		return "\"phase-4\" : {" + "\"optical_before_L\": \"" + Utils.getSelectedRadio(opticLeft, 2) + "\","
				+ "\"optical_before_R\": \"" + Utils.getSelectedRadio(opticRight, 2) + "\","
				+ "\"fire_back_L\": \"" + Utils.getSelectedRadio(lightLeft, 2) + "\","
				+ "\"fire_back_R\": \"" + Utils.getSelectedRadio(lightRight, 2) + "\","
				+ "\"antifog\": \"" + Utils.getSelectedRadio(Antibroullard4, 2) + "\", " + "\"pneumatic_wear_rate\": \""
				+ tauxUsureText + "\"," + "\"pneumatic_tolerance\": \"" + toleranceText + "\"" + "}";
	}

	/**
	 * Builds phase-5: the four electric groups in mode 3, the jack, spare wheel and crank groups
	 * in mode 4, both comments in brbrbr form, and the two amounts from the price dialog.
	 */
	private String saveStepFive() {
		return "\"phase-5\" : {"
				+ "\"accessory_radio\":\""
				+ Utils.getSelectedRadio(radio, 3)
				+ "\", "
				+ "\"accessory_up_electric_filter\": \""
				+ Utils.getSelectedRadio(leveVitre, 3)
				+ "\","
				+ "\"accessory_central_opening\" : \""
				+ Utils.getSelectedRadio(ouvertureCentralise, 3)
				+ "\","
				+ "\"fog\" : \""
				+ Utils.getSelectedRadio(Antibroullard5, 3)
				+ "\","
				+ "\"accessory_electric_comment\":\""
				+ escapeJson(remarqueFive1.replace("\n", "brbrbr"))
				+ "\","
				+ "\"accessory_crik\":\""
				+ Utils.getSelectedRadio(cric, 4)
				+ "\", "
				+ "\"accessory_spare_wheel\" : \""
				+ Utils.getSelectedRadio(roueSecours, 4)
				+ "\", "
				+ "\"accessory_comment\" : \""
				+ escapeJson(remarqueFive2.replace("\n", "brbrbr"))
				+ "\" , "
				+ "\"accessory_crank\":\""
				+ Utils.getSelectedRadio(manivelle, 4)
				+ "\","
				+ "\"estimated_price\": \""
				+ expertiseValue
				+ "\", "
				+ "\"repairs_cost\": \""
				+ repairsValue
				+ "\" " + "}";
	}

	/**
	 * Joins the five phase members into one object: { "phase-1" : {...} ,"phase-2" : {...} , and
	 * so on up to phase-5 }.
	 */
	public String getJsonSteps() {
		return "{ " + saveStepOne() + " ," + saveStepTwo() + " ," + saveStepTree() + " ," + saveStepFour() + " ,"
				+ saveStepFive() + " }";
	}

	// //////////////////////////// End \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

	// //////////////////////////////////////////// Action Bar Events //////////////////////////////////
	@Override
	public void onLeftButtonClicked(View view) {
		// Going back closes the form without saving, using the same slide as after a save.
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * The right action bar button has no action here.
	 */
	@Override
	public void onRightButtonClicked(View view) {
	}

	// //////////////////////////////////////////// End //////////////////////////////////

	private void showChooseDialog(Context context, final int number) {
		// Opens the camera-or-gallery choice for one picture, where number is the camera request
		// code for that view.
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				this.setContentView(R.layout.dialog_choose);
				Button buttonCamera = (Button) findViewById(R.id.fromCamera);
				Button buttonGallery = (Button) findViewById(R.id.fromGallery);
				buttonCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The camera file is stored under its request code right after launch, on
						// the UI thread and so before the result can arrive, where
						// onActivityResult looks for it.
						File file = startingCamera(number);
						pictures.put(number, file);
						mDialog.dismiss();
					}
				});
				buttonGallery.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startGallery(number);
						mDialog.dismiss();
					}
				});
			}

		};

		// Cancelable, so the back key closes the choice without starting either source.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * Opens a date picker on today's date and writes the picked date into the date button.
	 */
	private void chooseDateDialog() {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The month is zero-based, hence the + 1, and %01d adds no zero padding: day 5 in
				// month index 2 gives "5/3/" followed by the year.
				String date = String.format("%01d", dayOfMonth) + "/" + String.format("%01d", (monthOfYear + 1)) + "/"
						+ year;
				btnDate.setText(date);
			}
		};

		final Calendar cal = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 * Edits one of the five comment strings, picked by the toggle's id. str is the value at the
	 * moment the dialog opens and is only used to prefill the text box.
	 */
	private void showCommentaryDialog(Context context, final ToggleButton toggle, final String str) {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					mDialog.dismiss();
					break;
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.setContentView(R.layout.dialog_coms);
				final EditText edit = (EditText) findViewById(R.id.comment);
				Button validate = (Button) findViewById(R.id.validate);
				// Comments are held with real newlines, so the text is shown as it was typed.
				edit.setText(str);
				findViewById(R.id.close).setOnClickListener(mOnClickListener);
				validate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// After validation the toggle shows whether the comment now has text.
						if (checkText(edit))
							toggle.setChecked(true);
						else
							toggle.setChecked(false);

						String comment = "";
						if (edit.getEditableText().toString().length() > 0)
							comment = edit.getEditableText().toString();
						switch (toggle.getId()) {
						case R.id.toggleRemarqueTwo:
							// Typing exactly the word null stores an empty comment.
							remarqueTwo = comment.equals("null") ? "" : comment;
							break;
						case R.id.toggleRemarqueTree:
							remarqueTree = comment.equals("null") ? "" : comment;
							break;
						case R.id.toggleCommentTree:
							commentTree = comment.equals("null") ? "" : comment;
							break;
						case R.id.toggleRemarqueFive1:
							remarqueFive1 = comment.equals("null") ? "" : comment;
							break;
						case R.id.toggleRemarqueFive2:
							remarqueFive2 = comment.equals("null") ? "" : comment;
							break;
						}
						// The close button dismisses without touching the stored string; the
						// toggle keeps the state onClick gave it.
						mDialog.dismiss();
					}
				});
			}

			private boolean checkText(EditText edit) {
				if (edit.getEditableText().toString() != null && !edit.getEditableText().toString().equals(""))
					return true;
				return false;
			}
		};

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the close and validate buttons dismiss it.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	// FLURRY
	@Override
	public void onStart() {
		// Each onStart opens an analytics session with the key from Constants, and onStop ends it.
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
