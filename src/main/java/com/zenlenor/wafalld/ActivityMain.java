/*
 * Shows the list of bundles (Lot) and opens a bundle's vehicles when one is tapped. Bundles come
 * from the launching intent or from the JSON cached in shared preferences. Each onResume reparses
 * that cache and rebuilds the adapter. The first time this instance is created, it joins the
 * shared activity list, sets up the action bar and footer, requests push registration when no
 * token is stored, and sends any stored token to the backend. Analytics sessions open in onStart
 * and close in onStop.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.adapters.BundlesAdapter;
import com.zenlenor.wafalld.beans.Lot;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterBarView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ActivityMain extends Activity implements AdapterView.OnItemClickListener,
		ActionBarView.OnBarClickListener {
	/**
	 * Backs the adapter. Each successful cache parse replaces it, so bundles from the intent last
	 * only while no cache entry exists.
	 */
	private ArrayList<Lot> mBundles;
	private ListView mListView;
	private BundlesAdapter mAdapter;
	private ActionBarView actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// init runs only when the tracked-activity list exists and does not already hold this
		// instance. This screen adds itself to that list, so that logout finishes it.
		if (Constants.activities != null && !Constants.activities.contains(this)) {
			Constants.activities.add(this);
			init();
		}

	}

	private void init() {
		if (getIntent().hasExtra("bundles")) {
			// Unchecked cast: the extra must have been put as an ArrayList of Lot.
			mBundles = (ArrayList<Lot>) getIntent().getExtras().get("bundles");
		} else {
			loadOfflineData();
		}
		mListView = (ListView) findViewById(R.id.bundles);
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);

		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(findViewById(R.id.empty));
		actionBar.setOnBarClickListener(this);
		actionBar.setTitle(getString(R.string.footer_index_text));
		actionBar.setRightIcon(R.drawable.aide);
		((FooterBarView) findViewById(R.id.footer)).setIndexIcon(R.drawable.home_menu_orange);

		// Reached once per instance, because init only runs the first time this activity joins the
		// list.
		registerInBackend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return so that a cache written while the screen was hidden is picked
		// up. The adapter is then recreated rather than updated.
		loadOfflineData();
		populateListView();
	}

	public void loadOfflineData() {
		// Cached bundles JSON is stored under its endpoint URL as the key. No entry and no bundles
		// from the intent mean nothing was ever fetched, so the user is sent to the index screen.
		String cachedBundles = Utils.readFromSharedPreferences(this,
				Constants.URL_BUNDLES);
		if (cachedBundles == null && mBundles == null) {
			startActivity(new Intent(this, ActivityIndex.class));
			finish();
		} else {
			try {
				// When the cache is empty but the intent supplied bundles, parsing the null string
				// fails and the failure is caught below, so mBundles keeps the intent's list.
				mBundles = Lot.parseBundles(new JSONArray(cachedBundles));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void populateListView() {
		mAdapter = new BundlesAdapter(this, R.layout.adapter_bundles, mBundles);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onLeftButtonClicked(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Lot mainBundle = (Lot) parent.getItemAtPosition(position);
		Intent intent = new Intent(ActivityMain.this,
				ActivityVehicules.class);
		// The id is converted to a String before it goes into the extras, so the receiving screen
		// must read it as a String extra.
		intent.putExtra("bundleID", String.valueOf(mainBundle.getId()));
		intent.putExtra("bundleType", mainBundle.getType());
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	@Override
	public void onRightButtonClicked(View view) {
		startActivity(new Intent(this, ActivityHelp.class));
		overridePendingTransition(R.anim.pull_in_up, R.anim.push_out_down);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session spans the visible period: it starts here and ends in onStop.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void registerInBackend() {
		final String token = Utils.readTokenFromSharedPreferences(this);
		// With no stored token, ask Google Play services to register this app through the C2DM
		// intent. The app is identified by an immutable PendingIntent and the configured sender
		// ID. The reply is not awaited here.
		if (token == null || token.equals("")) {
			Intent register = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
			register.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			startService(register.putExtra("sender", Constants.SENDER_ID));
		}

		if (Utils.isOnline(this)) {
			// token was read before the registration request. On a run without a token it is still
			// empty, so the task returns null without calling the backend. The result is only
			// logged.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPostExecute(String response) {
					System.out.println("registerInBackend result : " + response);
				}

				@Override
				protected String doInBackground(Void... params) {
					if (token != null && !token.equals(""))
						return Services.registerToken(ActivityMain.this, token);
					return null;
				}
			}.execute();
		}

	}
}
