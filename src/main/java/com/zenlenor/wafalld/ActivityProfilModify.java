/*
 * Shows an edit form filled from the stored user profile, checks that no field is empty, and sends
 * the changes in the background. init parses the cached credentials reply from shared preferences.
 * It wires the five fields into formEditTexts and gives each a watcher that clears its error. A
 * button press runs checkForEmptyEditTexts, then the online check, then ModifyTask, which posts
 * the body built by getJson and reloads the profile. The screen closes only on a success reply.
 * Back navigation opens the profile screen, and the activity adds itself to the shared activity
 * list.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityProfilModify extends Activity implements ActionBarView.OnBarClickListener, View.OnClickListener {

	private User mUser;
	private ActionBarView bar;

	private EditText prenom, nom, gsm, adresse, ville;

	private Button modify;

	private ArrayList<EditText> formEditTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profil_modify);
		
		// The instance is added only when the shared list exists and does not already hold it, so
		// nothing is stored twice.
		if(Constants.activities != null && !Constants.activities.contains(this))
			Constants.activities.add(this);
		
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// The profile is rebuilt from the reply cached under the credentials URL key. If that
		// yields null, the fields start empty and all five must be typed before a submit passes
		// validation.
		mUser = User.parseUser(Utils.readFromSharedPreferences(ActivityProfilModify.this,
				Constants.URL_VERIFY_CREDENTIALS));

		bar = (ActionBarView) findViewById(R.id.actionBarView);
		prenom = (EditText) findViewById(R.id.first_name);
		nom = (EditText) findViewById(R.id.last_name);
		gsm = (EditText) findViewById(R.id.gsm1);
		adresse = (EditText) findViewById(R.id.address);
		ville = (EditText) findViewById(R.id.city);
		modify = (Button) findViewById(R.id.modify);

		// The order of this list sets which empty field gets the error and focus first: first
		// name, last name, phone, address, city.
		formEditTexts = new ArrayList<EditText>();
		formEditTexts.add(prenom);
		formEditTexts.add(nom);
		formEditTexts.add(gsm);
		formEditTexts.add(adresse);
		formEditTexts.add(ville);

		ontextChange(prenom);
		ontextChange(nom);
		ontextChange(gsm);
		ontextChange(adresse);
		ontextChange(ville);

		if (null != mUser) {

			prenom.setText(mUser.getFirstName());
			// Only the two name fields get this grey text color; phone, address and city keep the
			// layout's color.
			prenom.setTextColor(Color.parseColor("#9a9ca0"));

			nom.setText(mUser.getLastName());
			nom.setTextColor(Color.parseColor("#9a9ca0"));

			gsm.setText(mUser.getPhone());
			adresse.setText(mUser.getAddress());
			ville.setText(mUser.getCity());
		}

		bar.setTitle(getString(R.string.modification));
		bar.setLeftIcon(R.drawable.retour);
		bar.setOnBarClickListener(this);
		modify.setOnClickListener(this);
	}

	/**
	 * Returns at the first empty field, so each press flags one field. For example, with last name
	 * and city both empty, only last name gets the error and focus. Text made only of spaces is
	 * not trimmed, so it counts as filled.
	 */
	private boolean checkForEmptyEditTexts() {
		for (EditText edit : formEditTexts) {
			if (edit.getText() == null || edit.getText().toString().equals("")) {
				edit.setError(getString(R.string.empty_edittext));
				edit.requestFocus();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so this activity is not finished here and the profile screen is
		// started on top of it.
		Intent profil = new Intent(ActivityProfilModify.this, ActivityProfil.class);
		startActivity(profil);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	@Override
	public void onLeftButtonClicked(View view) {
		Intent profil = new Intent(ActivityProfilModify.this, ActivityProfil.class);
		startActivity(profil);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onRightButtonClicked(View view) {
	}

	@Override
	public void onClick(View view) {
		// Validation runs before the connectivity check, so a user who is offline still sees
		// empty-field errors first.
		if (checkForEmptyEditTexts()) {
			if (Utils.isOnline(ActivityProfilModify.this))
				new ModifyTask().execute();
			else
				Utils.showToastOnUiTread(ActivityProfilModify.this, getString(R.string.unavailable_internet_connectivity));
		}
	}

	private class ModifyTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ActivityProfilModify.this, null,
					getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The update is sent first and the profile is fetched again afterwards. Only the
			// update's reply is returned and judged in onPostExecute.
			String jSon = Services.sendModifingProfil(ActivityProfilModify.this, getJson());
			Services.getProfilInformations(ActivityProfilModify.this);
			return jSon;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();

			JSONObject mObject;
			try {
				// Only a success object with code 200 shows the server message and closes the
				// screen. Any other reply, a null one or one that fails to parse leaves the form
				// open with the generic error.
				if (result != null) {
					mObject = new JSONObject(result);
					if (mObject.has("success")) {
						JSONObject success = mObject.getJSONObject("success");
						if (success.getInt("code") == 200) {
							showToast(success.getString("message"));
							finish();
							overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on every path that did not return above, including a reply that fails to
			// parse.
			showToast(getString(R.string.erreur_modify_profil));
		}
	}

	private String getJson() {
		// Values are quoted and escaped so user input cannot break the JSON structure
		return "{\"buyer\" : {\"first_name\" : " + JSONObject.quote(prenom.getEditableText().toString()) + ", \"last_name\" : "
				+ JSONObject.quote(nom.getEditableText().toString()) + ", \"address\" : "
				+ JSONObject.quote(adresse.getEditableText().toString()) + ", \"city\" : " + JSONObject.quote(ville.getEditableText().toString())
				+ ", \"phone\" : " + JSONObject.quote(gsm.getEditableText().toString()) + "}}";
	}

	private void ontextChange(final TextView text) {
		text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted, so the error clears when text
				// is added but stays when text is only deleted.
				if (count > 0) {
					text.setError(null);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showToast(String msg) {
		Toast.makeText(ActivityProfilModify.this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    // The analytics session is opened here and closed in onStop, so it spans the time the
	    // screen is visible.
	    FlurryAgent.onStartSession(this, Constants.FLURRY);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
