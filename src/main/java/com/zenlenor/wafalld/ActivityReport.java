/*
 * Shows a PDF report inside a WebView through an online document viewer, and carries the selected
 * vehicle so it can go back to the details screen. init reads the optional "pdf" and
 * "selectedVehicule" extras and sets up the bar. readReport then loads the viewer only when a pdf
 * value was given; otherwise the web view stays blank. Both the back key and the bar's left button
 * start the details screen with the same vehicle.
 */
package com.zenlenor.wafalld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.views.ActionBarView;

public class ActivityReport extends Activity implements ActionBarView.OnBarClickListener {

	private ActionBarView actionBar;
	private Vehicule mVehicule;
	private WebView web;
	private String pdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		if(Constants.activities != null && !Constants.activities.contains(this))
			Constants.activities.add(this);
		
		init();
	}

	private void init() {
		if (getIntent().hasExtra("pdf")) {
			pdf = getIntent().getExtras().getString("pdf");
		}

		if (getIntent().hasExtra("selectedVehicule")) {
			// The vehicle is kept only to be handed back when leaving. Without this extra it stays
			// null, and null is put into the return intent.
			mVehicule = (Vehicule) getIntent().getExtras().get("selectedVehicule");
		}
		
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		web = (WebView) findViewById(R.id.web);

		actionBar.setTitle(getString(R.string.report));
		actionBar.setLeftIcon(R.drawable.retour);

		actionBar.setOnBarClickListener(this);
		readReport(pdf);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void readReport(String pdf) {
		if (pdf != null) {
			WebSettings webSettings = web.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			// The client is set before loading, so links followed inside the viewer load in this
			// WebView rather than being sent to another app.
			web.setWebViewClient(new Callback());
			// The pdf value must be a complete URL; it is encoded so that its own query stays whole.
			web.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf));
		}
	}

	@Override
	public void onBackPressed() {	
		// Like the bar's left button, this passes the vehicle back to the details screen.
		Intent vehiculeDetails = new Intent(this, ActivityVehiculeDetails.class);
		vehiculeDetails.putExtra("selectedVehicule", mVehicule);
		startActivity(vehiculeDetails);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	@Override
	public void onLeftButtonClicked(View view) {
		Intent vehiculeDetails = new Intent(this, ActivityVehiculeDetails.class);
		vehiculeDetails.putExtra("selectedVehicule", mVehicule);
		startActivity(vehiculeDetails);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onRightButtonClicked(View view) {
	}

	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each requested URL itself.
			return (false);
		}
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    // The analytics session is tied to onStart and onStop, matching the visible lifetime of
	    // the screen.
	    FlurryAgent.onStartSession(this, Constants.FLURRY);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
