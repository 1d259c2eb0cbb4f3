/*
 * Builds a vehicle search form of eight spinners, fills them first from a cached parameter JSON
 * and then from a fresh server response, and sends the chosen values as a JSON query whose results
 * open in ActivitySearchResults. init wires the views, fills the spinners from shared preferences,
 * then starts FetchSearchParametersTask, whose onPostExecute refills them from the fetched data.
 * Every backing list keeps a hint entry at index 0, so position 0 means "no choice" everywhere.
 * Picking a brand swaps the model spinner's list for that brand's models. The search button
 * requires an offer type, builds the query in createSearchJson and runs FetchSearchResultsTask,
 * which passes the results on through an intent extra.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.beans.Brand;
import com.zenlenor.wafalld.beans.SpinnerObject;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearch extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ActionBarView.OnBarClickListener{

	private Spinner mOfferTypeSpinner;
	private Spinner mBrandSpinner;
	private Spinner mModelSpinner;
	private Spinner mFuelSpinner;
	private Spinner mKilometersSpinner;
	private Spinner mDateSpinner;
	private Spinner mTypeSpinner;
	private Spinner mPriceSpinner;
	private Button mSearchButton;
	
	private ActionBarView actionBar;
	/**
	 * Each button press or load creates a new task instance, since an AsyncTask can be executed
	 * only once.
	 */
	private FetchSearchParametersTask mFetchSearchParametersTask;
	private FetchSearchResultsTask mFetchSearchResultsTask;

	/**
	 * Backing lists for the spinners, rebuilt from scratch by fillDataLists on every populate;
	 * each holds its hint string at index 0.
	 */
	private List<String> mOffersTypes;
	private List<Brand> mBrands;
	private List<String> mModels;
	private List<String> mFuels;
	/**
	 * Kilometers and prices use SpinnerObject so the query can send the numeric id while the
	 * spinner shows the label.
	 */
	private List<SpinnerObject> mKilometers;
	private List<String> mDates;
	private List<String> mTypes;
	private List<SpinnerObject> mPrices;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		 // Registers this activity once in the shared Constants.activities list, and only when
		 // that list exists.
		 if (Constants.activities != null && !Constants.activities.contains(this)) Constants.activities.add(this);
		init();
	}

	private void init() {
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		mOfferTypeSpinner   = (Spinner) findViewById(R.id.offer_type);
		mBrandSpinner 		= (Spinner) findViewById(R.id.brand);
		mModelSpinner		= (Spinner) findViewById(R.id.model);
		mFuelSpinner 		= (Spinner) findViewById(R.id.fuel);
		mKilometersSpinner 	= (Spinner) findViewById(R.id.kilometers);
		mDateSpinner 		= (Spinner) findViewById(R.id.date);
		mTypeSpinner 		= (Spinner) findViewById(R.id.type);
		mPriceSpinner 		= (Spinner) findViewById(R.id.price);
		mSearchButton       = (Button)  findViewById(R.id.search_button1);
		
		// The brand spinner is not passed here because it gets this activity as its listener
		// below; a spinner holds a single item-selected listener.
		changeSpinnerStat(mOfferTypeSpinner);
		changeSpinnerStat(mModelSpinner);
		changeSpinnerStat(mFuelSpinner);
		changeSpinnerStat(mKilometersSpinner);
		changeSpinnerStat(mDateSpinner);
		changeSpinnerStat(mTypeSpinner);
		changeSpinnerStat(mPriceSpinner);
		
		mSearchButton.setOnClickListener(this);		
		mBrandSpinner.setOnItemSelectedListener(this);
		
		actionBar.setTitle(getString(R.string.search_button_text));
		actionBar.setRightTitle(getString(R.string.raz));
		actionBar.setOnBarClickListener(this);
		
		// Filling from the saved response first keeps the form usable before the network answers;
		// fillDataLists skips parsing when the data is null, leaving only offer types and hints.
		String savedResponse = Utils.readFromSharedPreferences(this, Constants.URL_SEARCH_PARAMS);
		populateSpinners(savedResponse);
		// The fetched parameters replace the cached ones in onPostExecute.
		mFetchSearchParametersTask = new FetchSearchParametersTask();
		mFetchSearchParametersTask.execute();
		
		((FooterBarView)findViewById(R.id.footer)).setSearchIcon(R.drawable.recherche_orange);
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.search_button1){
			// Position 0 is the hint, so an offer type must be chosen before any search is sent.
			if(mOfferTypeSpinner.getSelectedItemPosition() != 0){
				String search = createSearchJson();
				if(search.length() != 2){
					mFetchSearchResultsTask = new FetchSearchResultsTask();
					mFetchSearchResultsTask.execute(search);
				}
				
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.field_required), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private String createSearchJson(){
		String search = "{\"search\" : {";
		
		// When called from onClick this branch always runs, so the string always ends with a
		// trailing comma that is trimmed below.
		if(mOfferTypeSpinner.getSelectedItemPosition() != 0){
			String value = "";
			// Positions 1 to 3 follow the order in which fillDataLists adds the three offer-type
			// strings after the hint.
			switch (mOfferTypeSpinner.getSelectedItemPosition()) {
			case 1:
				value = "auction";
				break;

			case 2:
				value = "fixed price";
				break;
				
			case 3:
				value = "submit";
				break;
				
			default:
				break;
			}
			// Rebuilds the prefix instead of appending, so bundle_type is always the first field.
			search = "{\"search\" : {\"bundle_type\":\""+value+"\",";	
		}
		
		if(mBrandSpinner.getSelectedItemPosition() != 0){
			search += "\"brand\":\""+mBrandSpinner.getSelectedItem()+"\",";	
		}
		
		
		if(mModelSpinner.getSelectedItemPosition() != 0){
			search += "\"model\":\""+mModelSpinner.getSelectedItem()+"\",";	
		}
		
		if(mFuelSpinner.getSelectedItemPosition() != 0){
			search += "\"fuel\":\""+mFuelSpinner.getSelectedItem()+"\",";	
		}
		
		if(mKilometersSpinner.getSelectedItemPosition() != 0){
			// Sends the SpinnerObject id, not its label, for kilometer ranges; prices below do the
			// same.
			search += "\"kilometers\":\""+((SpinnerObject)mKilometersSpinner.getSelectedItem()).getId()+"\",";	
		}
				
		if(mDateSpinner.getSelectedItemPosition() != 0){
			search += "\"year\":\""+mDateSpinner.getSelectedItem()+"\",";	
		}
		
		if(mTypeSpinner.getSelectedItemPosition() != 0){
			search += "\"kind\":\""+mTypeSpinner.getSelectedItem()+"\",";	
		}	
			
		if(mPriceSpinner.getSelectedItemPosition() != 0){
			search += "\"price\":\""+((SpinnerObject)mPriceSpinner.getSelectedItem()).getId()+"\",";	
		}	
		
		// Drops the last comma. Example: offer type at position 2 and the fuel at position 1 being
		// "X" gives {"search" : {"bundle_type":"fixed price","fuel":"X"}}.
		if(search.length() > 1) search = search.substring(0, search.length()-1);
		search += "}}";
		
		return search;
	}
	
		
	/**
	 * Rebinds all eight spinners to fresh lists; the model spinner starts with every model of
	 * every brand until a brand is chosen.
	 */
	private void populateSpinners(String data){
		fillDataLists(data);
		
		ArrayAdapter<String> offersTypesSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner, mOffersTypes);
		offersTypesSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mOfferTypeSpinner.setAdapter(offersTypesSpinnerArrayAdapter);
		
		ArrayAdapter<String> modelsSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner, mModels);
		modelsSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mModelSpinner.setAdapter(modelsSpinnerArrayAdapter);
		
		ArrayAdapter<String> fuelsSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner, mFuels);
		fuelsSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mFuelSpinner.setAdapter(fuelsSpinnerArrayAdapter);
		
		ArrayAdapter<String> datesSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner, mDates);
		datesSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mDateSpinner.setAdapter(datesSpinnerArrayAdapter);
		
		ArrayAdapter<String> typesSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner, mTypes);
		typesSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mTypeSpinner.setAdapter(typesSpinnerArrayAdapter);
		
		
		ArrayAdapter<SpinnerObject> kilometersSpinnerArrayAdapter = new ArrayAdapter<SpinnerObject>(this, R.layout.adapter_search_spinner, mKilometers);
		typesSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mKilometersSpinner.setAdapter(kilometersSpinnerArrayAdapter);
		
		ArrayAdapter<SpinnerObject> pricesSpinnerArrayAdapter = new ArrayAdapter<SpinnerObject>(this, R.layout.adapter_search_spinner, mPrices);
		typesSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mPriceSpinner.setAdapter(pricesSpinnerArrayAdapter);
		
		// The brand adapter is set last; setting it makes the spinner report a selection to
		// onItemSelected, which rebuilds the model list for that brand.
		ArrayAdapter<Brand> brandsSpinnerArrayAdapter = new ArrayAdapter<Brand>(this, R.layout.adapter_search_spinner, mBrands);
		typesSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mBrandSpinner.setAdapter(brandsSpinnerArrayAdapter);
		
	}
	
	/**
	 * Parses the search-parameter JSON into the eight lists; offer types come from string
	 * resources and never from the data.
	 */
	private void fillDataLists(String data){
		mOffersTypes = new ArrayList<String>();
		mBrands = new ArrayList<Brand>();
		mModels = new ArrayList<String>();
		mFuels = new ArrayList<String>();
		mKilometers = new ArrayList<SpinnerObject>();
		mDates = new ArrayList<String>();
		mTypes = new ArrayList<String>();
		mPrices = new ArrayList<SpinnerObject>();
		
		mOffersTypes.add(getString(R.string.bundle_type_auction));
		mOffersTypes.add(getString(R.string.bundle_type_fixed_price));
		mOffersTypes.add(getString(R.string.bundle_type_submit));
		
		if(data != null){
			try {
				// All six arrays are read before any loop runs, so one missing key throws and no
				// server values are added at all.
				JSONObject jObj = new JSONObject(data);
				JSONArray brands = jObj.getJSONArray("Brand");
				JSONArray fuels = jObj.getJSONArray("Fuel");
				JSONArray types = jObj.getJSONArray("Kind");
				JSONArray dates = jObj.getJSONArray("Year");
				JSONArray prices = jObj.getJSONArray("Prices");
				JSONArray kilometers = jObj.getJSONArray("Kilometers");
				
				// Each brand's models go both into its Brand object and into the flat mModels list
				// used before a brand is picked.
				for (int i = 0; i < brands.length(); i++) {
					JSONObject brand = brands.getJSONObject(i);
					Brand newBrand = new Brand(brand.getString("libelle"));
					
				    JSONArray models = brand.getJSONArray("models");
				    for (int j = 0; j < models.length(); j++) {
				    	mModels.add(models.getString(j));
				    	newBrand.addModel(models.getString(j));
				    }
				    mBrands.add(newBrand);
				}
				
				
				 for (int i = 0; i < fuels.length(); i++) {
					 mFuels.add(fuels.getString(i));
				 }
				 
				 for (int i = 0; i < types.length(); i++) {
					 mTypes.add(types.getString(i));
				 }
				 
				 for (int i = 0; i < dates.length(); i++) {
					 mDates.add(dates.getString(i));
				 }
				 
				 // Price and kilometer entries are objects with an integer "id" and a "libelle"
				 // label.
				 for (int i = 0; i < prices.length(); i++) {
					 JSONObject object = prices.getJSONObject(i);
					 SpinnerObject spinnerObject = new SpinnerObject();
					 spinnerObject.setId(object.getInt("id"));
					 spinnerObject.setLabel(object.getString("libelle"));
					 mPrices.add(spinnerObject);
				 }			 
				 
				 for (int i = 0; i < kilometers.length(); i++) {
					 JSONObject object = kilometers.getJSONObject(i);
					 SpinnerObject spinnerObject = new SpinnerObject();
					 spinnerObject.setId(object.getInt("id"));
					 spinnerObject.setLabel(object.getString("libelle"));
					 mKilometers.add(spinnerObject);
				 }			 
				 
				 
				
			} catch (JSONException e) {
				// On a parse error the lists keep whatever entries were added before the failure.
				e.printStackTrace();
			}
		}
		// Hints are inserted at index 0 after parsing, even for null or failed data, so every
		// spinner has at least one item.
		mOffersTypes.add(0,getString(R.string.hint_offer_type));
		mBrands.add(0, new Brand(getString(R.string.hint_brand)));
		mModels.add(0,getString(R.string.hint_model));
		mFuels.add(0,getString(R.string.hint_fuel));
		mKilometers.add(0, new SpinnerObject(getString(R.string.hint_km)));
		mDates.add(0,getString(R.string.hint_date));
		mTypes.add(0,getString(R.string.hint_type));
		mPrices.add(0, new SpinnerObject(getString(R.string.hint_price)));
	}
	
	
	

	
	
	
	/**
	 * Turns the selected text grey once a real entry (position above 0) is chosen; the selected
	 * view can be null before layout, hence the check.
	 */
	private void changeSpinnerStat(final Spinner spinner) {  
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  

			public void onItemSelected(AdapterView<?> adapter, View selectedView, int pos, long id) {  
				if(pos > 0){
					TextView view = ((TextView) spinner.getSelectedView());  
					if(view != null){
						view.setTextColor(Color.GRAY);
					}
				}
			}  
			public void onNothingSelected(AdapterView<?> arg0) {  
			}  

		});  

	}

	/**
	 * Handles brand selection: replaces the model spinner's list with the chosen brand's models
	 * plus the hint.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The hint at position 0 is a Brand built from the hint string alone, so its model list
		// may be null, covered on the next line.
		Brand brand = (Brand) parent.getItemAtPosition(position);	
		mModels = brand.getModels();
		if(mModels == null) mModels = new ArrayList<String>();
		
		if(mModels != null) {
			mModels.contains(getString(R.string.hint_model));
		}
		// Prepending the hint keeps position 0 meaning "no model" for createSearchJson.
		mModels.add(0,getString(R.string.hint_model));
		
		ArrayAdapter<String> modelsSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.adapter_search_spinner, mModels);
		modelsSpinnerArrayAdapter.setDropDownViewResource(R.layout.adapter_search_spinner);
		mModelSpinner.setAdapter(modelsSpinnerArrayAdapter);
		
		// Only a real brand choice is greyed; the hint keeps its default color.
		if(position > 0){
			TextView textView = (TextView) mBrandSpinner.getSelectedView();
			textView.setTextColor(Color.GRAY);
		}
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
	
	@Override
	public void onLeftButtonClicked(View v) {}
	
	/**
	 * The right title button clears the form by moving every spinner back to its hint at position
	 * 0.
	 */
	@Override
	public void onRightButtonClicked(View v) {
		mOfferTypeSpinner.setSelection(0);
		mBrandSpinner.setSelection(0);
		mModelSpinner.setSelection(0);
		mFuelSpinner.setSelection(0);
		mKilometersSpinner.setSelection(0);
		mDateSpinner.setSelection(0);
		mTypeSpinner.setSelection(0);
		mPriceSpinner.setSelection(0);
	}

	/**
	 * Loads the search parameters off the UI thread behind a cancelable progress dialog.
	 */
	private class FetchSearchParametersTask extends AsyncTask<Void, Void, String>{

		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(ActivitySearch.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

			@Override
		protected String doInBackground(Void... params) {
			String data = null;
			// When offline it shows a toast through the UI-thread helper and cancels, so
			// onCancelled dismisses the dialog instead of onPostExecute.
			if(Utils.isOnline(ActivitySearch.this)){
				data = Services.getSearchParameters(ActivitySearch.this);
			}else{
				Utils.showToastOnUiTread(ActivitySearch.this, getString(R.string.unavailable_internet_connectivity));
				cancel(true);
			}
			return data;
		}

			@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
		}
		
		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			mProgressDialog.dismiss();
			// A null result keeps the spinners filled from the cached response.
			if(data != null){
				populateSpinners(data);
			}
		}
	}
	
	/**
	 * Runs the search with the query string and opens the results screen when a list comes back.
	 */
	private class FetchSearchResultsTask extends AsyncTask<String, Void, ArrayList<Vehicule>>{

		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(ActivitySearch.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ArrayList<Vehicule> doInBackground(String... params) {
			ArrayList<Vehicule> data = null;
			if(Utils.isOnline(ActivitySearch.this)){
				// params[0] is the JSON string built by createSearchJson.
				data = Services.getSearchResults(ActivitySearch.this,params[0]);
			}else{
				Utils.showToastOnUiTread(ActivitySearch.this, getString(R.string.unavailable_internet_connectivity));
				cancel(true);
			}
			return data;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
		}
		
		@Override
		protected void onPostExecute(ArrayList<Vehicule> data) {
			Log.i("Vehicules of search ","Vehicules found by search 00   :  "+data);
			super.onPostExecute(data);
			mProgressDialog.dismiss();
			// A null result only closes the dialog and leaves the form in place.
			if(data != null){
				Intent intent = new Intent(ActivitySearch.this, ActivitySearchResults.class);
				// ArrayList is Serializable, so this uses the Serializable putExtra overload;
				// ActivitySearchResults reads it under the same "searchResult" key.
				intent.putExtra("searchResult", data);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop, pairing the two lifecycle calls.
        FlurryAgent.onStartSession(this, Constants.FLURRY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
