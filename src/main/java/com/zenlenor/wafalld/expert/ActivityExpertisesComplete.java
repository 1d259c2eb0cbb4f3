/*
 * Lists the finished expertises of one expert bundle and opens the report of a tapped row. The
 * bundle reference arrives in the "bundle" extra. On each resume the screen reads the cached
 * experts JSON from shared preferences under Constants.URL_EXPERTS, parses the bundle matching
 * that reference, sets the bar title from it and rebuilds the adapter. Because of this, the list
 * reflects the cache as it stands each time the screen returns to the foreground. A tap passes the
 * row's report link to ActivityExpertiseReport.
 */
package com.zenlenor.wafalld.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.adapters.ExpertBundlesCompleteAdapter;
import com.zenlenor.wafalld.beans.ExpertBundle;
import com.zenlenor.wafalld.beans.Expertise;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterExpertBarView;

public class ActivityExpertisesComplete extends Activity implements ActionBarView.OnBarClickListener, AdapterView.OnItemClickListener {

	private String reference;
	private ActionBarView actionBar;
	private ListView list;
	private ExpertBundlesCompleteAdapter adapter;
	private ExpertBundle bundle;
	private boolean load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicules_expert);
		// Added activity to list
		if(Constants.activities != null && !Constants.activities.contains(this))
			Constants.activities.add(this);

		init();
	}

	/**
	 * Initialize UI components
	 */
	private void init() {
		if(getIntent().hasExtra("bundle"))
			reference = getIntent().getExtras().getString("bundle");
		// UI Components
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		list = (ListView) findViewById(R.id.vehicules);
		
		list.setEmptyView(findViewById(R.id.empty));
		list.setOnItemClickListener(this);

		actionBar.setOnBarClickListener(this);
		
		// Initialize Footer UI Component
		FooterExpertBarView footer = (FooterExpertBarView) findViewById(R.id.footer);
		// Highlights the completed tab in the shared footer.
		footer.setCompleteIcon(R.drawable.effectue2);

	}
	
	/**
	 * Load the cached expertise bundle and refresh the list
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String json = Utils.readFromSharedPreferences(getApplicationContext(), Constants.URL_EXPERTS);

		// The cached JSON holds every bundle; reference selects which one is shown here.
		bundle = ExpertBundle.parseExpertBundle(json , reference);
		actionBar.setTitle(bundle.getTitle(getApplicationContext()));

		populateListView();
	}

	private void populateListView() {

		// A new adapter is built on each resume instead of updating the old one, so the rows match
		// the freshly parsed bundle.
		adapter = new ExpertBundlesCompleteAdapter(getApplicationContext(), R.layout.adapter_vehicules_expert_complete, bundle.getExpertise());
		
		// Set adapter
		list.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// getItemAtPosition reads from the adapter, so the tapped row and the Expertise it shows
		// stay matched.
		Expertise expertise = (Expertise) l.getItemAtPosition(position);
		
		Intent intent = new Intent(this, ActivityExpertiseReport.class);
		// Only the link text is passed; ActivityExpertiseReport loads nothing if it is null.
		intent.putExtra("pdf", expertise.getRapportLink());
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		
	}
	
	@Override
	public void onLeftButtonClicked(View view) {
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onRightButtonClicked(View view) {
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

	
}
