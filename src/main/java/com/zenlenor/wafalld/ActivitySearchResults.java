/*
 * Shows the vehicles found by a search, read from the "searchResult" extra that ActivitySearch
 * puts in the intent, and opens a details screen for a tapped row. init wires the action bar and
 * list, then populateListview binds the vehicles through VehiculesAdapter, with an empty view
 * shown when the list has no items.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.adapters.VehiculesAdapter;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterBarView;

import java.util.ArrayList;

public class ActivitySearchResults extends Activity implements AdapterView.OnItemClickListener,ActionBarView.OnBarClickListener{

	private ListView mListView;
	private ArrayList<Vehicule> mVehicules;
	private VehiculesAdapter mAdapter;
	private ActionBarView actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicules);
		 // Registers this activity once in the shared Constants.activities list, and only when
		 // that list exists.
		 if (Constants.activities != null && !Constants.activities.contains(this)) Constants.activities.add(this);
		 
		init();
	}
	
	private void init(){
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		mListView = (ListView) findViewById(R.id.vehicules);
		// Requires the intent to carry a non-null "searchResult" list; otherwise the log line
		// below throws.
		mVehicules =  (ArrayList<Vehicule>) getIntent().getExtras().get("searchResult");
		Log.i("Vehicules of search ","Vehicules found by search "+mVehicules.toString());
		((FooterBarView)findViewById(R.id.footer)).setSearchIcon(R.drawable.recherche_orange);
		
		mListView.setOnItemClickListener(this);
		// The view with id empty is displayed in place of the list when the adapter has no rows.
		mListView.setEmptyView(findViewById(R.id.empty));
		
		actionBar.setLeftIcon(R.drawable.retour);
		actionBar.setOnBarClickListener(this);
		actionBar.setTitle(getString(R.string.search_button_text));
		actionBar.setLeftTitle(getString(R.string.modifer));
		
		populateListview();
	}
	
	private void populateListview(){
		mAdapter = new VehiculesAdapter(this, R.layout.adapter_vehicules, mVehicules);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item at the tapped position is the Vehicule handed to the details screen
		// under "selectedVehicule".
		Vehicule vehicule = (Vehicule) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ActivityVehiculeDetails.class);
		intent.putExtra("selectedVehicule", vehicule);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	@Override
	public void onLeftButtonClicked(View v) {
		// Returning to the search form keeps its selections, and the animation mirrors the forward
		// transition.
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onRightButtonClicked(View v) {}
	
	@Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session that onStop ends.
        FlurryAgent.onStartSession(this, Constants.FLURRY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
