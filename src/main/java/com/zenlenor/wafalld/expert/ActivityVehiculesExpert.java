/*
 * Lists the expertises of one expert bundle and opens the detail screen for a tapped one. The
 * reference from the "bundle" extra selects the bundle in the cached experts JSON. onResume
 * re-reads that JSON from shared preferences under Constants.URL_EXPERTS, re-parses it, uses the
 * bundle for the bar title and feeds it to a fresh VehiculesExpertAdapter. A tap sends the whole
 * Expertise to ActivityVehiculesExpertises under the "expertise" extra. The screen registers in
 * Constants.activities and reports start and stop to Flurry.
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
import com.zenlenor.wafalld.adapters.VehiculesExpertAdapter;
import com.zenlenor.wafalld.beans.ExpertBundle;
import com.zenlenor.wafalld.beans.Expertise;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterExpertBarView;

public class ActivityVehiculesExpert extends Activity implements ActionBarView.OnBarClickListener, AdapterView.OnItemClickListener {

	// Footer
	private FooterExpertBarView footer;
	// List
	private ListView list;
	private VehiculesExpertAdapter adapter;
	private ExpertBundle bundle;
	private String reference;
	// Action Bar
	private ActionBarView actionBar;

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
		footer = (FooterExpertBarView) findViewById(R.id.footer);

		list.setEmptyView(findViewById(R.id.empty));
		list.setOnItemClickListener(this);

		actionBar.setOnBarClickListener(this);
		
		// Highlights the expertise tab in the shared footer.
		footer.setExpertiseIcon(R.drawable.icon_menu_expertise2_expert);
	}
	
	/**
	 * Called only from onResume, after bundle has been parsed; bundle is null before the first
	 * resume.
	 */
	private void populateListView() {

		// Get list of items
		adapter = new VehiculesExpertAdapter(getApplicationContext(), R.layout.adapter_vehicules_expert, bundle.getExpertise());
		
		// Set adapter
		list.setAdapter(adapter);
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
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// getItemAtPosition reads from the adapter, so the tapped row and the Expertise stay
		// matched.
		Expertise expertise = (Expertise) l.getItemAtPosition(position);
		System.out.println(expertise.getId());
		Intent intent = new Intent(this, ActivityVehiculesExpertises.class);
		// Passes the whole Expertise object, not only the id printed above.
		intent.putExtra("expertise", expertise);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		String json = Utils.readFromSharedPreferences(getApplicationContext(), Constants.URL_EXPERTS);
		
		// Parsed again on every resume so the rows follow any change made to the cache while
		// another screen was in front.
		bundle = ExpertBundle.parseExpertBundle(json , reference);
		actionBar.setTitle(bundle.getTitle(getApplicationContext()));
		
		populateListView();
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
