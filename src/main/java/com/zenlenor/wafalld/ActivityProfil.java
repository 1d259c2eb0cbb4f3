/*
 * Shows the user's profile and handles logout and the payment flow. init parses the user cached
 * under the credentials-check URL. Each onResume fetches the profile and the general conditions
 * text in the background, then fills the fields. While isPayButtonClickable is true, tapping pay
 * opens a conditions dialog. Agreeing opens a warranty dialog, where choosing card opens the
 * payment URL through a VIEW intent. The two dialogs share mDialog, and filling the fields can
 * turn isPayButtonClickable off.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterBarView;

public class ActivityProfil extends Activity implements ActionBarView.OnBarClickListener,
		View.OnClickListener {
	private ActionBarView actionBar;
	/**
	 * Parsed from the cache in init, then replaced by the background fetch. When null, the only
	 * thing filled in is the email line, from the stored username.
	 */
	private User mUser;
	private TextView txtUsername;
	private TextView txtAddress;
	private TextView txtPhone;
	private TextView txtEmail;
	private TextView txtCity;
	private TextView txtInsured;
	private TextView txtPay;

	/**
	 * Starts true and is only ever set to false: for group employees, or when the credit is
	 * positive.
	 */
	private boolean isPayButtonClickable = true;
	private FetchUserInformations mFetchUserInformations;
	static final String url = Constants.URL_CONDITIONS_GENERALES;
	/**
	 * Conditions text fetched together with the profile. While it is null, the conditions WebView
	 * is left empty.
	 */
	private String response;
	/**
	 * Shared by both dialogs. Each close listener dismisses whichever dialog is current when it is
	 * clicked.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profil);

		if (Constants.activities != null && !Constants.activities.contains(this)) {
			Constants.activities.add(this);
		}

		init();
	}

	private void init() {
		// The profile is read from the cached response of the credentials check.
		mUser = User.parseUser(Utils.readFromSharedPreferences(this,
				Constants.URL_VERIFY_CREDENTIALS));
		txtUsername = (TextView) findViewById(R.id.username);
		txtEmail = (TextView) findViewById(R.id.email);
		txtAddress = (TextView) findViewById(R.id.address);
		txtPhone = (TextView) findViewById(R.id.phone);
		txtCity = (TextView) findViewById(R.id.city);
		txtInsured = (TextView) findViewById(R.id.insured_ammount);
		txtPay = (TextView) findViewById(R.id.pay);
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		((ImageView) findViewById(R.id.modifyProfil))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startActivity(new Intent(ActivityProfil.this,
								ActivityProfilModify.class));
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);

					}
				});

		actionBar.setOnBarClickListener(this);
		actionBar.setTitle(getString(R.string.my_profil));
		actionBar.setRightTitle(getString(R.string.deconnexion));

		// Clicks on pay go to onClick, which checks isPayButtonClickable before opening the
		// conditions dialog.
		txtPay.setOnClickListener(this);
		((FooterBarView) findViewById(R.id.footer)).setProfilIcon(R.drawable.user_orange);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFetchUserInformations = new FetchUserInformations();
		mFetchUserInformations.execute();

	}

	private void populateUserInfos() {
		if (mUser != null) {
			txtUsername.setText(mUser.getFullName());
			txtEmail.setText(mUser.getEmail());
			// A field holding the text "null" shows the unavailable-information string instead.
			txtAddress
					.setText(mUser.getAddress().equals("null") ? getString(R.string.unavailable_information)
							: mUser.getAddress());
			txtPhone.setText(mUser.getPhone().equals("null") ? getString(R.string.unavailable_information)
					: mUser.getPhone());
			txtCity.setText(mUser.getCity().equals("null") ? getString(R.string.unavailable_information)
					: mUser.getCity());
			// Group employees and users with a positive credit cannot pay again
			if (mUser.getProfil().equalsIgnoreCase(Constants.PROFIL_SALARY_GROUP)) {
				txtPay.setText("");
				txtPay.setBackgroundResource(R.drawable.true_offre);
				isPayButtonClickable = false;
			} else if (mUser.getInsuredAmmount() != null
					&& !mUser.getInsuredAmmount().equals("null")) {
				txtInsured.setText(getString(R.string.credit_text) + " "
						+ mUser.getInsuredAmmount());
				// A credit such as "150Dh" becomes 150.0 once the unit is removed, which disables
				// pay. "0Dh" gives 0.0, so pay stays available. For group employees, txtInsured
				// keeps its layout text.
				double credit = Double.parseDouble(mUser
						.getInsuredAmmount().replace("Dh", ""));
				if(credit > 0){
					txtPay.setText("");
					txtPay.setBackgroundResource(R.drawable.true_offre);
					isPayButtonClickable = false;
				}
			}
		} else {
			// With no user at all, the email line falls back to the username kept in shared
			// preferences.
			txtEmail.setText(Utils.readFromSharedPreferences(this,
					Constants.SHARED_PREFERENCES_USERNAME_KEY));
		}

	}

	@Override
	public void onLeftButtonClicked(View view) {

	}

	@Override
	public void onRightButtonClicked(View view) {
		// Logout: close the tracked activities and go back to the index screen
		for (int i = 0; i < Constants.activities.size() - 1; i++) {
			if (Constants.activities
					.get(Constants.activities.size() - 1 - i) != null) {
				Constants.activities.get(Constants.activities.size() - 1 - i)
						.finish();
			}
		}

		startActivity(new Intent(ActivityProfil.this, ActivityIndex.class));
		finish();

	}

	@Override
	public void onClick(View view) {
		// Taps on pay do nothing once isPayButtonClickable is false.
		if (view.getId() == txtPay.getId() && isPayButtonClickable) {
			showConditionsDialog(this);
		}
	}

	private class FetchUserInformations extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(ActivityProfil.this, null,
					ActivityProfil.this.getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utils.isOnline(ActivityProfil.this)) {
				// Both results are written on the background thread. They are read on the UI
				// thread, by onPostExecute and by the conditions dialog.
				mUser = Services
						.getProfilInformations(ActivityProfil.this);
				response = Services.callGETWebServiceConditionGenerales(ActivityProfil.this, url);
			} else {
				Utils.showToastOnUiTread(
						ActivityProfil.this,
						ActivityProfil.this
								.getString(R.string.unavailable_internet_connectivity));
	
				// Offline: the task cancels itself, so onCancelled runs instead of onPostExecute.
				// The fields stay unfilled until a later resume succeeds.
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
			populateUserInfos();

		}
	}
	
	private void showWarantyDialog(Context context){
		final View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.close) {
					mDialog.dismiss();
				}
			}
		};
		// An anonymous subclass is used so that the views are looked up and wired in onCreate,
		// once show() creates the dialog.
		mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.dialog_waranty);
				final RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
				ImageView close = (ImageView) findViewById(R.id.close);
				final TextView mAddress = (TextView) findViewById(R.id.address);
				TextView mContent = (TextView) findViewById(R.id.content);
				final Button mSubmit = (Button) findViewById(R.id.submit);
				
				mAddress.setText(Html.fromHtml(getString(R.string.waranty_cash_paiement_address)));
				mContent.setText(Html.fromHtml(getString(R.string.waranty_content)));
				
				mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Card hides the cash address and relabels submit for card payment. Cash
						// shows the address and relabels submit for cash.
						switch (checkedId) {
						case R.id.card:
							mAddress.setVisibility(View.GONE);
							mSubmit.setText(getString(R.string.waranty_submit_card_paiement));
							break;
						case R.id.cash:
							mAddress.setVisibility(View.VISIBLE);
							mSubmit.setText(getString(R.string.waranty_submit_cash_paiement));
							break;
						default:
							break;
						}
					}
				});
				
				close.setOnClickListener(mOnClickListener);
				mSubmit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Only a card choice opens the payment page. Cash, or no choice at all,
						// just closes the dialog.
						if(mRadioGroup.getCheckedRadioButtonId() == R.id.card){
							startMTC();
						}
						mDialog.dismiss();
					}
				});
			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cancelable with back, unlike the conditions dialog.
		mDialog.setCancelable(true);
		mDialog.show();
	}

	private void startMTC(){
		Intent mIntent = new Intent("android.intent.action.VIEW");
		// Opens URL_MTC with a fixed amount=5000 query through a VIEW intent, handled by whichever
		// app claims that URL.
		mIntent.setData(Uri
				.parse(Constants.URL_MTC + "?amount=5000"));
		startActivity(mIntent);
	}
	
	
	public String stripHtml(String html) {
	    // Html.fromHtml parses the markup, and toString keeps only its text, so tags and styling
	    // are dropped.
	    return Html.fromHtml(html).toString();
	}

	/**
	 * Calls payedByMTC in the background. On a non-null result it passes that HTML to ActivityMTC.
	 * The dialog is dismissed either way, or by onCancelled if the task is cancelled.
	 */
	private class MtcTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ActivityProfil.this, null,
					getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			return Services.payedByMTC(ActivityProfil.this);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				startMtcPaiment(result);
			}
			mProgressDialog.dismiss();
		}

	}
	private void startMtcPaiment(String response){
		Intent intent = new Intent(ActivityProfil.this, ActivityMTC.class);
		intent.putExtra("html", response);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	

	private void showConditionsDialog(Context context) {
		final View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.close) {
					mDialog.dismiss();
				}
			}
		};
		mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.dialog_conditions);
				Button btnAgree = (Button) findViewById(R.id.agree);
				ImageView close = (ImageView) findViewById(R.id.close);
				WebView mWebView = (WebView) findViewById(R.id.webCondition);

				
				if (response != null) {
					// The fetched conditions are reduced to plain text, then wrapped in a
					// justified HTML body. They are loaded with no base URL, at font size 12, in a
					// single column.
					String summary = "<html><body  style=\"text-align:justify;\"></br>"+stripHtml(response);
					mWebView.loadDataWithBaseURL(null, summary + "</body></html>", "text/html", "UTF-8", null);
					WebSettings settings = mWebView.getSettings();
					settings.setDefaultFontSize(12);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				}
				
				close.setOnClickListener(mOnClickListener);
				btnAgree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Dismiss first: showWarantyDialog replaces mDialog, after which this
						// dialog could no longer be reached through that field.
						mDialog.dismiss();
						showWarantyDialog(ActivityProfil.this);
					}
				});
			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable: back does not close it, only the close icon or the agree button.
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session lasts from onStart to onStop.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
