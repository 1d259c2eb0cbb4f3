/*
 * Home screen for a signed-in expert: it greets the User passed in the "user" extra and lists
 * expert bundles parsed from the cached experts JSON each time the screen resumes. A tapped bundle
 * is routed by its reference. The completed bundle opens ActivityExpertisesComplete, the
 * in-progress bundle opens ActivityVehiculesExpertProgress, and any other opens
 * ActivityVehiculesExpert, each given the reference in the "bundle" extra. The right bar button
 * logs out by finishing screens recorded in Constants.activities and returning to ActivityIndex.
 * The screen adds itself to that list in onCreate and removes itself in onDestroy.
 */
package com.zenlenor.wafalld.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.ActivityIndex;
import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.adapters.ExpertBundlesAdapter;
import com.zenlenor.wafalld.beans.ExpertBundle;
import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterExpertBarView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMainExpert extends Activity implements ActionBarView.OnBarClickListener, AdapterView.OnItemClickListener{

	private User mUser;
	private ArrayList<ExpertBundle> bundles;
	private ExpertBundlesAdapter adapter;
	// User information
	private TextView name;
	// List of expertises
	private ListView list;
	// Action Bar
	private ActionBarView actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_expert);
		// Added activity to list
		if(Constants.activities != null && !Constants.activities.contains(this))
			Constants.activities.add(this);

		init();
	}

	/**
	 * Initialize UI components
	 */
	private void init() {
		// Initilaize user
		if(getIntent().hasExtra("user"))
			mUser = (User) getIntent().getExtras().get("user");
		
		// Initialize UI Components
		name = (TextView) findViewById(R.id.expert);
		list = (ListView) findViewById(R.id.list);
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		
		list.setEmptyView(findViewById(R.id.empty));
		list.setOnItemClickListener(this);
		
		// Action Bar setup
		actionBar.setOnBarClickListener(this);
		actionBar.setRightTitle(getString(R.string.deconnexion));
		actionBar.setTitle(getString(R.string.footer_index_text));
		
		// User name
		name.setText(getString(R.string.welcome) + " " + mUser.getFirstName() + " " + mUser.getLastName());
		
		// Footer configuration
		FooterExpertBarView footer = (FooterExpertBarView) findViewById(R.id.footer);
		footer.setIndexIcon(R.drawable.home_menu_orange);

		
	}
	
	/**
	 * Refresh the list of expert bundles from the cache
	 */
	@Override
	protected void onResume() {
		super.onResume();
		populateListView();
	}

	private void populateListView() {
			try {
				// Parse Expertises
				bundles = ExpertBundle.parseExpertBundles(new JSONObject(Utils.readFromSharedPreferences(this, Constants.URL_EXPERTS)));
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or malformed cache shows no rows rather than an older list
				bundles = null;
			}

		// Fill ListView with Expert bundles
		adapter = new ExpertBundlesAdapter(getApplicationContext(), R.layout.adapter_expert, bundles);
		list.setAdapter(adapter);
	}
	
	@Override
	public void onLeftButtonClicked(View view) {
	}

	@Override
	public void onRightButtonClicked(View view) {
		// Walks from the newest entry down to index 1 and leaves index 0 alone: with four entries
		// it finishes indices 3, 2 and 1. finish only schedules destruction, so removals done in
		// onDestroy do not shift the indices during the loop.
		for(int i = 0; i < Constants.activities.size()-1; i++){
			if(Constants.activities.get(Constants.activities.size()-1-i) != null)
			Constants.activities.get(Constants.activities.size()-1-i).finish();
		}
		
		Intent intent = new Intent(this, ActivityIndex.class);
		startActivity(intent);
		// Finishing this screen directly closes it even when it sits at index 0, which the loop
		// skips.
		this.finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		ExpertBundle bundle = bundles.get(position);
		// equals is called on the bundle's reference, so each bundle must carry a non-null
		// reference; anything other than the two constants opens the plain vehicle list.
		if(bundle.getReference().equals(Constants.BUNDLE_EXPERT_COMPLETED)){
			Intent intent = new Intent(this, ActivityExpertisesComplete.class);
			intent.putExtra("bundle", bundle.getReference());
			startActivity(intent);
		}
		else if(bundle.getReference().equals(Constants.BUNDLE_EXPERT_PROGRESS)){
			Intent intent = new Intent(this, ActivityVehiculesExpertProgress.class);
			intent.putExtra("bundle", bundle.getReference());
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, ActivityVehiculesExpert.class);
			intent.putExtra("bundle", bundle.getReference());
			startActivity(intent);
		}
		
	}
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps Constants.activities from holding this destroyed screen, so a later logout loop
		// does not finish it again.
		Constants.activities.remove(this);
	}
}
