/*
 * Lists the vehicles whose submissions are in progress and opens a vehicle's details when one is
 * tapped. Each onResume first shows the JSON cached under the submissions URL. It then starts a
 * background fetch that replaces the list and rebuilds the adapter when it completes. onPause
 * cancels that fetch and closes its progress dialog. The screen joins the shared activity list
 * once and highlights its footer icon. Analytics sessions open in onStart and close in onStop.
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

public class ActivityOffers extends Activity implements ActionBarView.OnBarClickListener,
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private VehiculesAdapter mAdapter;
	private ArrayList<Vehicule> mVehicules;
	private ActionBarView actionBar;
	/**
	 * Holds the fetch started by the latest onResume, so that onPause can cancel it and reach its
	 * dialog.
	 */
	private FetchBundleVehiculesTask mFetchBundleVehiculesTask;
	public static String expired;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offers);

		if (Constants.activities != null && !Constants.activities.contains(this)) {
			Constants.activities.add(this);
		}
		// init runs on every creation, whether or not this instance was already tracked.
		init();
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.mes_offers);

		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		actionBar.setOnBarClickListener(this);
		actionBar.setTitle(getString(R.string.offers_title));
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(findViewById(R.id.empty));
		((FooterBarView) findViewById(R.id.footer)).setOffersIcon(R.drawable.encours2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fetchOfflineData();
		// A new task is needed each time, since an AsyncTask can be executed only once.
		mFetchBundleVehiculesTask = new FetchBundleVehiculesTask();
		mFetchBundleVehiculesTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The fetch and its dialog end with the screen's turn; onResume starts a new one.
		mFetchBundleVehiculesTask.cancel(true);
		mFetchBundleVehiculesTask.mProgressDialog.dismiss();
	}

	private void populateListview() {
		// The adapter is rebuilt from scratch on each call. It is called after the cache parse and
		// again after the network fetch.
		mAdapter = new VehiculesAdapter(this, R.layout.adapter_vehicules,
				mVehicules);
		mListView.setAdapter(mAdapter);
	}

	private void fetchOfflineData() {
		String cachedVehicules = Utils.readFromSharedPreferences(this,
				Constants.URL_BEING_SUBMITS);
		// A missing cache entry leaves mVehicules and the adapter untouched until the fetch ends.
		// A malformed entry is logged and ignored the same way.
		if (cachedVehicules != null) {
			try {
				JSONArray res = new JSONArray(cachedVehicules);
				System.out.println("La reponse WS : " + cachedVehicules);
				mVehicules = Vehicule.parseVehicules(res);
				populateListview();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Vehicule selectedVehicule = (Vehicule) parent.getItemAtPosition(position);
		Intent intent = new Intent(ActivityOffers.this,
				ActivityVehiculeDetails.class);
		// The whole Vehicule goes into the extras, which needs it to be Serializable or
		// Parcelable. Its bundle ID is also sent as a separate extra.
		intent.putExtra("selectedVehicule", selectedVehicule);
		intent.putExtra("selectedbundle", selectedVehicule.getBundleID());
		startActivity(intent);
	}

	private class FetchBundleVehiculesTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, so back hides it while the fetch keeps running.
			mProgressDialog = ProgressDialog.show(ActivityOffers.this, null,
					ActivityOffers.this.getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the UI thread and writes mVehicules, which onPostExecute then loads
			// into the adapter. When offline, the toast must be posted to the UI thread and the
			// cached list stays, so onPostExecute rebuilds the adapter from it.
			if (Utils.isOnline(ActivityOffers.this)) {
				mVehicules = Services
						.getBundleVehiculesBeingSubmits(ActivityOffers.this);
			} else {
				Utils.showToastOnUiTread(
						ActivityOffers.this,
						ActivityOffers.this
								.getString(R.string.unavailable_internet_connectivity));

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
			populateListview();

		}
	}

	@Override
	public void onLeftButtonClicked(View view) {

	}

	@Override
	public void onRightButtonClicked(View view) {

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
