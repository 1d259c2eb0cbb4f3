/*
 * Shows the vehicles of one bundle as a list, first from a cached JSON response and then from a
 * fresh download. onCreate reads the bundle ID and type from the launching intent and wires the
 * views. onResume parses the cache into the shared vehicle list, then starts a background task
 * that replaces that list when online and redraws the list when it ends. Tapping a row opens the
 * details screen with the chosen vehicle. The screen finishes itself on every stop, so each return
 * to it begins again at onCreate.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.adapters.VehiculesAdapter;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterBarView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityVehicules extends Activity implements ActionBarView.OnBarClickListener, AdapterView.OnItemClickListener {
	/**
	 * Kept so onStop can cancel the download; a new task is made on each resume.
	 */
	private FetchBundleVehiculesTask		mFetchBundleVehiculesTask;
	private ListView 	mListView;
	/**
	 * Written both by the cache parse and by the background download; populateListview draws
	 * whichever list was written last.
	 */
	private ArrayList<Vehicule> mVehicules;
	private VehiculesAdapter 	mAdapter;
	private String mBundleID;
	private String mBundleType;
	private ActionBarView actionBar;
	
	/**
	 * The last created instance, so finishActivity can close this screen from other code.
	 */
	public static ActivityVehicules mActivityVehicules;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicules);	
		// init reads the intent and wires the views, and it runs only when the shared activity
		// list exists and does not already hold this instance.
		if (Constants.activities != null && !Constants.activities.contains(this)) {
        	init();
		}
		mActivityVehicules = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The cached list appears at once; the download then shows a dialog over it and may
		// replace it.
		fetchOfflineData();
		// Download bundle vehicules
		mFetchBundleVehiculesTask = new FetchBundleVehiculesTask();
		mFetchBundleVehiculesTask.execute();
	}
	
	private void init() {
		mBundleID = getIntent().getStringExtra("bundleID");
		if (getIntent().hasExtra("bundleType")) {
			mBundleType = getIntent().getStringExtra("bundleType");
		}
		mListView = (ListView) findViewById(R.id.vehicules);
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		// With no bundleType extra the type stays null and the title falls back to the default
		// text.
		actionBar.setTitle(getBundleType(mBundleType));
		actionBar.setLeftIcon(R.drawable.retour);
		actionBar.setOnBarClickListener(this);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setOnItemClickListener(this);
		
		FooterBarView actionBotBar = (FooterBarView) findViewById(R.id.footer);
		actionBotBar.setIndexIcon(R.drawable.home_menu_orange);
	}
	
	private String getBundleType(String bundleType) {
		// Calling equalsIgnoreCase on the constant tolerates a null type; a type that matches none
		// of the three gives the fixed title.
		if (Constants.BUNDLE_AUCTION.equalsIgnoreCase(bundleType)) {
			return getString(R.string.ventes_encheres);
		} else if (Constants.BUNDLE_FIXED_PRICE.equalsIgnoreCase(bundleType)) {
			return getString(R.string.ventes_prix_fixe);
		} else if (Constants.BUNDLE_SUBMIT.equalsIgnoreCase(bundleType)) {
			return getString(R.string.appel_offre);
		}
			
		return "WAFA LLD";
	}
	
	private void fetchOfflineData() {
		// The cache key is the bundle URL with its :id: placeholder filled in, so each bundle ID
		// reads its own stored entry.
		String url = Constants.URL_BUNDLE_VEHICULES.replace(":id:", mBundleID);
		
		String response = Utils.readFromSharedPreferences(ActivityVehicules.this, url);
		
		System.out.println("response Vehicules : " + "--->  " + response);
        
		// With no cached entry nothing is drawn yet; bad JSON is printed and the list stays as it
		// was.
		if(response != null)
		{
			try 
			{
				mVehicules = Vehicule.parseVehicules(new JSONArray(response));
				populateListview();				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}				        
		}
	}
	
	private void populateListview() {		
		// A null list keeps whatever adapter is already set; otherwise a new adapter over the
		// current list replaces it, so each call redraws every row.
		if (mVehicules != null) {
			mAdapter = new VehiculesAdapter(ActivityVehicules.this, R.layout.adapter_vehicules, mVehicules);
			mListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the main screen instead of simply finishing; onStop then finishes this one.
		startActivity(new Intent(ActivityVehicules.this, ActivityMain.class));
	    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	@Override
	public void onLeftButtonClicked(View v) {
		startActivity(new Intent(ActivityVehicules.this, ActivityMain.class));
	    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onRightButtonClicked(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Vehicule selectedVehicule = (Vehicule) adapterView.getItemAtPosition(position);
		Intent detailsIntent = new Intent(ActivityVehicules.this, ActivityVehiculeDetails.class);
		// putExtra accepts Vehicule here only as a Serializable or Parcelable, so it must be one
		// of them for this line to compile.
		detailsIntent.putExtra("selectedVehicule", selectedVehicule);
		startActivity(detailsIntent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);			
	}
	
	public static void finishActivity() {
		if (mActivityVehicules != null) {
			mActivityVehicules.finish();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(ActivityVehicules.this, Constants.FLURRY);
	}
	
	@Override
	public void onStop()
	{
		FlurryAgent.onEndSession(this);
		// Finishing on every stop means returning to this screen always goes through a fresh
		// onCreate and init. A download still running is cancelled and its dialog closed first.
		if (mFetchBundleVehiculesTask != null) {
			mFetchBundleVehiculesTask.cancel(true);
			mFetchBundleVehiculesTask.mProgressDialog.dismiss();
		}
		finish();
		super.onStop();
	}
	
	/**
	 * FetchBundleVehiculesTask is an async task that download vehicules that belongs to one bundle
	 *
	 */
	private class FetchBundleVehiculesTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the download starts; being cancelable, the user can
			// close it while the task keeps running.
			mProgressDialog = ProgressDialog.show(ActivityVehicules.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// When offline, mVehicules keeps the cached list, and a toast is posted from this
			// background thread through the UI-thread helper.
			if (Utils.isOnline(ActivityVehicules.this)) {
				mVehicules = Services.getBundleVehicules(ActivityVehicules.this, mBundleID);
			} else {
				Utils.showToastOnUiTread(ActivityVehicules.this, getString(R.string.unavailable_internet_connectivity));
			}
					
			return null;
		}
		
		@Override
		protected void onCancelled() 	{
			super.onCancelled();
			// After cancel, onPostExecute is not called, so the dialog is closed here instead.
			mProgressDialog.dismiss();
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (mProgressDialog != null) 
				mProgressDialog.dismiss();
			// Runs on the UI thread, so the list is rebuilt from whatever mVehicules now holds,
			// downloaded or cached.
			populateListview();
		}
	}
}
