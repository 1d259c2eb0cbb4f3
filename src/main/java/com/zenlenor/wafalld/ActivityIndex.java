/*
 * Entry screen that lets a user log in or register by swapping an index view, an authentication
 * form or a subscription form into one content container. shouldOverrideBackButton is true while a
 * form is shown, so back and the left bar button return to the index view instead of leaving.
 * Logging in runs AuthenticationTask, which fetches the profile and then the matching bundle list,
 * after which startApp opens ActivityMain or ActivityMainExpert. Registering runs SubscriptionTask
 * and, on success, fills the login form with the new credentials and triggers a login.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.beans.ExpertBundle;
import com.zenlenor.wafalld.beans.Lot;
import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.expert.ActivityMainExpert;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;

import java.util.ArrayList;

public class ActivityIndex extends Activity implements View.OnClickListener, ActionBarView.OnBarClickListener {

	/**
	 * True while the authentication or subscription form is displayed; inflateIndexView resets it
	 * to false.
	 */
	private Boolean 				shouldOverrideBackButton = false;

	private TextView btnSubscription, btnAuthentication, txtPasswordForgotten;
	private Button btnAuthenticate, btnSubscribe;
	private LinearLayout mFooterLayout, mAuthenticationLayout, mSubscriptionLayout;
	private RelativeLayout mContentLayout;
	private EditText txtUsername, txtAuthPassword;
	private EditText txtFirstName, txtLastName, txtEmail, txtConfirmEmail, txtSubPassword, txtConfirmPassword, txtAddress, txtCity, txtGSM1, txtGSM2;
	private CheckBox retenir;
	/**
	 * Required subscription fields, kept in the order they are checked.
	 */
	private ArrayList<EditText> formEditTexts;

	private LayoutInflater mInflater;

	private ActionBarView actionBar;
	
	/**
	 * Filled by AuthenticationTask on its background thread and read by startApp from
	 * onPostExecute. mBundles is used for buyer and salary-group profiles, mExpertBundles for
	 * experts.
	 */
	private ArrayList<Lot> mBundles;
	private ArrayList<ExpertBundle> mExpertBundles;
	private User mUser;
	/**
	 * Form values are copied here on the UI thread before a task starts, so doInBackground reads
	 * these fields rather than the views.
	 */
	private String mUsername, mAuthPassword, mEmail, mSubPassword, mFirstName, mLastName, mAddress, mCity, mGSM1, mGSM2;
	
	private SubscriptionTask mSubscriptionTask;
	private AuthenticationTask mAuthenticationTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_index);
		if (Constants.activities != null && !Constants.activities.contains(this))
			Constants.activities.add(this);
		
		init();
	}
	
	private void init() {
		
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		btnAuthentication = (TextView) findViewById(R.id.authentication);
		btnSubscription = (TextView) findViewById(R.id.subscription);
		mAuthenticationLayout = (LinearLayout) findViewById(R.id.authentication_layout);
		mSubscriptionLayout = (LinearLayout) findViewById(R.id.subscribe_layout);
		mFooterLayout = (LinearLayout) findViewById(R.id.footer);
		mContentLayout = (RelativeLayout) findViewById(R.id.content);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		actionBar.setTitle(getString(R.string.wafa_vo));
		actionBar.setOnBarClickListener(this);
		
		mAuthenticationLayout.setOnClickListener(this);
		mSubscriptionLayout.setOnClickListener(this);
	
		inflateIndexView();
	}
	
	@Override
	public void onClick(View view) {
		
		// One switch serves both the index layouts and the buttons inside the inflated forms; a
		// form's buttons only get this listener once that form is inflated.
		switch(view.getId()) {
		
			case R.id.authentication_layout:
				shouldOverrideBackButton = true;
				mFooterLayout.setVisibility(View.GONE);
				inflateAuthenticationForm();
				break;
			case R.id.subscribe_layout:
				shouldOverrideBackButton = true;
				mFooterLayout.setVisibility(View.GONE);
				inflateSubscriptionForm();
				break;
			case R.id.connect:
				validateAndSendAuthForm();
				break;
			case R.id.forgtten_password:
				// Opens the password recovery page in an external browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_FORGOT_PASSWD));
				startActivity(browserIntent);
				break;
			case R.id.subscribe:
				validateAndSendSubForm();
				break;
		}
	}
	
	/**
	 * profile is the string returned by AuthenticationTask, or null when offline or when no user
	 * was found. Login details are saved before the profile is checked, so they are stored even if
	 * no screen opens. Each branch needs its bundle list to be non-null; otherwise the activity
	 * stays on the login form. The use counter is incremented only when a main screen actually
	 * starts, and finish() removes this screen from behind it.
	 */
	private void startApp(String profile) {
		
		if (profile != null) {
			Utils.saveLoginInformationToSharedPreferences(getApplicationContext(), txtUsername, txtAuthPassword, retenir);
			if(profile.equalsIgnoreCase(Constants.PROFIL_BUYER)||profile.equalsIgnoreCase(Constants.PROFIL_SALARY_GROUP)) {
				if (mBundles != null) {
					
					Intent intent = new Intent(this, ActivityMain.class);
					intent.putExtra("bundles", mBundles);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Utils.incrementAndSaveUsesToSharedPreferences(getApplicationContext());
					finish();
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}				
			}else if(profile.equalsIgnoreCase(Constants.PROFIL_EXPERT)) {
				if (mExpertBundles != null) {
					Intent intent = new Intent(this, ActivityMainExpert.class);
					intent.putExtra("bundles", mExpertBundles);
					intent.putExtra("user", mUser);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Utils.incrementAndSaveUsesToSharedPreferences(getApplicationContext());
					finish();
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}			
			}
		}else {
			System.out.println("YEAH !");
		}
		
	}
	
	private void inflateSubscriptionForm() {
		
		// Each inflate replaces the container's children, so field references from the previous
		// form point to detached views until that form is inflated again.
		View v = mInflater.inflate(R.layout.view_subscription, null);
		mContentLayout.removeAllViews();
		mContentLayout.addView(v);
		
		txtFirstName = (EditText) v.findViewById(R.id.first_name);
		txtLastName = (EditText) v.findViewById(R.id.last_name);
		txtEmail = (EditText) v.findViewById(R.id.email);
		txtConfirmEmail = (EditText) v.findViewById(R.id.confirm_email);
		txtSubPassword = (EditText) v.findViewById(R.id.password);
		txtConfirmPassword = (EditText) v.findViewById(R.id.confirm_password);
		txtAddress = (EditText) v.findViewById(R.id.address);
		txtCity = (EditText) v.findViewById(R.id.city);
		txtGSM1 = (EditText) v.findViewById(R.id.gsm1);
		txtGSM2 = (EditText) v.findViewById(R.id.gsm2);
		btnSubscribe = (Button) v.findViewById(R.id.subscribe);
		
		// GSM2 gets no error-clearing watcher and is left out of formEditTexts, which makes it the
		// only optional field.
		ontextChange(txtFirstName);
		ontextChange(txtLastName);
		ontextChange(txtEmail);
		ontextChange(txtConfirmEmail);
		ontextChange(txtSubPassword);
		ontextChange(txtConfirmPassword);
		ontextChange(txtAddress);
		ontextChange(txtCity);
		ontextChange(txtGSM1);
		
		// The list order decides which empty field gets the error. If city and email are both
		// empty, only city is marked and focused, because checkForEmptyEditTexts stops at the
		// first hit.
		formEditTexts = new ArrayList<EditText>();
		formEditTexts.add(txtFirstName);
		formEditTexts.add(txtLastName);
		formEditTexts.add(txtAddress);
		formEditTexts.add(txtCity);
		formEditTexts.add(txtGSM1);
		formEditTexts.add(txtEmail);
		formEditTexts.add(txtConfirmEmail);
		formEditTexts.add(txtSubPassword);
		formEditTexts.add(txtConfirmPassword);
		
		btnSubscribe.setOnClickListener(this);
		
		actionBar.setLeftIcon(R.drawable.retour);
		actionBar.setTitle(getString(R.string.inscription));
		actionBar.setRightTitle(getString(R.string.connexion));
	}
	
	private void inflateAuthenticationForm() {
		
		View v = mInflater.inflate(R.layout.view_authentication, null);
		mContentLayout.removeAllViews();
		mContentLayout.addView(v);
		
		txtUsername = (EditText) v.findViewById(R.id.username);
		txtAuthPassword = (EditText) v.findViewById(R.id.password);
		btnAuthenticate = (Button) v.findViewById(R.id.connect);
		txtPasswordForgotten = (TextView) v.findViewById(R.id.forgtten_password);
		retenir = (CheckBox) v.findViewById(R.id.retenir); 

		 if (Utils.readStatFromSharedPreferences(getApplicationContext()))
		 {
			 retenir.setChecked(true);
		 }
		
		txtPasswordForgotten.setOnClickListener(this);
		btnAuthenticate.setOnClickListener(this);
		
		actionBar.setTitle(getString(R.string.connexion));
		actionBar.setLeftIcon(R.drawable.retour);
		actionBar.setRightTitle(getString(R.string.inscription));

		// Saved credentials are loaded after the views are found. SubscriptionTask relies on this
		// order: it sets its own values afterwards, and they overwrite these.
		Utils.readLoginInformationFromSharedPreferences(getApplicationContext(), txtUsername, txtAuthPassword, retenir);
	}
	
	private void inflateIndexView() {
		
		View v = mInflater.inflate(R.layout.view_index, null);
		mContentLayout.removeAllViews();
		mContentLayout.addView(v);
		
		// On the index view, back leaves the activity, and the footer with its two choices
		// reappears.
		shouldOverrideBackButton = false;
		mFooterLayout.setVisibility(View.VISIBLE);
	}
	
	private void validateAndSendAuthForm() {
		
		if (txtUsername.getText() != null && !txtUsername.getText().toString().equals("")) {
			if (txtAuthPassword.getText() != null && !txtAuthPassword.getText().toString().equals("")) {
				
				mUsername = txtUsername.getText().toString();
				mAuthPassword = txtAuthPassword.getText().toString();
				
				// A running earlier login is cancelled before a new one starts, so at most one
				// task writes mUser and the bundle lists. The cancelled task dismisses its own
				// dialog in onCancelled.
				if (mAuthenticationTask != null && mAuthenticationTask.getStatus() == AsyncTask.Status.RUNNING) {
					mAuthenticationTask.cancel(true);
					mAuthenticationTask = null;
				}
				mAuthenticationTask = new AuthenticationTask();
				mAuthenticationTask.execute();
			
			}else {
				txtAuthPassword.setError(getString(R.string.empty_edittext));
			}
		}else {
			txtUsername.setError(getString(R.string.empty_edittext));
		}
	}
	
	private void validateAndSendSubForm() {
		
		if (checkForEmptyEditTexts()) {
			
			// The password match is checked before the email match, so when both differ only the
			// password confirmation gets the error.
			if (!txtSubPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
				
				txtConfirmPassword.setError(getString(R.string.passwords_dont_match));
				txtConfirmPassword.requestFocus();
				return;
			}
			
			if (!txtEmail.getText().toString().equals(txtConfirmEmail.getText().toString())) {
				
				txtConfirmEmail.setError(getString(R.string.emails_dont_match));
				txtConfirmEmail.requestFocus();
				return;
			}			
			
			if (mSubscriptionTask != null && mSubscriptionTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSubscriptionTask.cancel(true);
				mSubscriptionTask = null;
			}
			
			mFirstName = txtFirstName.getText().toString();
			mLastName = txtLastName.getText().toString();
			mEmail = txtEmail.getText().toString();
			mSubPassword = txtSubPassword.getText().toString();
			// Address, city and the two phone numbers fall back to an empty string when their text
			// is null, so GSM2 may be sent empty.
			mAddress = txtAddress.getText() != null ? txtAddress.getText().toString() : "";
			mCity = txtCity.getText() != null ? txtCity.getText().toString() : "";
			mGSM1 = txtGSM1.getText() != null ? txtGSM1.getText().toString() : "";
			mGSM2 = txtGSM2.getText() != null ? txtGSM2.getText().toString() : "";

			mSubscriptionTask = new SubscriptionTask();
			mSubscriptionTask.execute();
		}
	}
	
	private boolean checkForEmptyEditTexts() {
		
		for (EditText editText : formEditTexts) {
			if (editText.getText() == null || editText.getText().toString().equals("")) {
				editText.setError(getString(R.string.empty_edittext));
				editText.requestFocus();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Clears a field's error as soon as characters are inserted (count > 0); a pure deletion
	 * leaves the error in place.
	 */
	private void ontextChange(final TextView text){
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (count > 0) text.setError(null);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {	}
			});
	}

	@Override
	public void onBackPressed() {
		// The action bar is reset to its index state before the branch, whether the user returns
		// to the index or leaves.
		actionBar.hideLeftIcon();
		actionBar.setRightTitle("");
		actionBar.setTitle(getString(R.string.wafa_vo));
		if (shouldOverrideBackButton)
			inflateIndexView();
		else
			super.onBackPressed();
	}

	@Override
	public void onLeftButtonClicked(View v) {
		onBackPressed();
	}

	@Override
	public void onRightButtonClicked(View v) {
		// Acts only while a form is shown. The right title names the other form, and a tap
		// switches to the form it names. The else belongs to the inner if, so any title other than
		// connexion opens the subscription form.
		if (shouldOverrideBackButton)
			if(actionBar.getRightSideText().equals(getString(R.string.connexion))){
			shouldOverrideBackButton = true;
			mFooterLayout.setVisibility(View.GONE);
			inflateAuthenticationForm();
			}
			else
			{
				shouldOverrideBackButton = true;
				mFooterLayout.setVisibility(View.GONE);
				inflateSubscriptionForm();
			}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Flurry sessions bracket the visible period: they start in onStart and end in onStop.
		FlurryAgent.onStartSession(this, Constants.FLURRY);
	}
	@Override
public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
		
	// ASYNC TASK
	
	private class AuthenticationTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is cancelable, so the user can dismiss it; onCancelled and onPostExecute
			// dismiss it as well.
			mProgressDialog = ProgressDialog.show(ActivityIndex.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			
			if (Utils.isOnline(ActivityIndex.this)) {
				
				mUser = Services.getProfilInformations(ActivityIndex.this, mUsername, mAuthPassword);
				
				if (mUser != null)
				{
					
					// The profile decides which login service is called: buyer and salary-group
					// profiles get the Lot list, and experts get the ExpertBundle list. For any
					// other profile neither list is filled, yet the profile string is still
					// returned, and startApp matches no branch.
					if(mUser.getProfil().equalsIgnoreCase(Constants.PROFIL_BUYER)||mUser.getProfil().equalsIgnoreCase(Constants.PROFIL_SALARY_GROUP)) {
						mBundles = Services.login(ActivityIndex.this, mUsername, mAuthPassword);
					}else if(mUser.getProfil().equalsIgnoreCase(Constants.PROFIL_EXPERT)) {
						mExpertBundles = Services.loginExpert(ActivityIndex.this,mUsername,mAuthPassword);
					}
				return mUser.getProfil();
				}
				
			}else
				Utils.showToastOnUiTread(ActivityIndex.this, getString(R.string.unavailable_internet_connectivity));
			
			// Reached when offline, or when no user came back; startApp then does nothing beyond
			// printing.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(String profile) {
			super.onPostExecute(profile);
			
			mProgressDialog.dismiss();
			startApp(profile);
		}
	}
	
	private class SubscriptionTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog = ProgressDialog.show(ActivityIndex.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			if (Utils.isOnline(ActivityIndex.this)) {
				
				// If registration fails or the device is offline, the task cancels itself.
				// onCancelled then runs instead of onPostExecute, and no automatic login happens.
				if (!Services.register(ActivityIndex.this, mEmail, mSubPassword, mFirstName, mLastName, mAddress, mCity, mGSM1, mGSM2)) {
					Utils.showToastOnUiTread(ActivityIndex.this, getString(R.string.error_sending_json_data));
					this.cancel(true);
				}
				
			}else {
				
				Utils.showToastOnUiTread(ActivityIndex.this, getString(R.string.unavailable_internet_connectivity));
				this.cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mProgressDialog.dismiss();
			
			// After a successful registration the authentication form is shown and filled with the
			// email as username and the chosen password. performClick then sends it through
			// onClick to validateAndSendAuthForm, which starts a normal login.
			inflateAuthenticationForm();
			txtUsername.setText(mEmail);
			txtAuthPassword.setText(mSubPassword);
			btnAuthenticate.performClick();
		}

	}

}
