/*
 * Shows an expertise report PDF in a WebView. The URL comes from the "pdf" intent extra and is
 * wrapped in the Google Docs viewer with JavaScript on; without the extra the web view stays
 * empty. The screen registers itself in Constants.activities and opens and closes a Flurry session
 * in onStart and onStop. The left bar button closes it with a slide animation.
 */
package com.zenlenor.wafalld.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.views.ActionBarView;

public class ActivityExpertiseReport extends Activity implements
		ActionBarView.OnBarClickListener {

	private ActionBarView actionBar;
	private WebView web;
	private String pdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expertise_report);
		// Added activity to list
		if (Constants.activities != null
				&& !Constants.activities.contains(this))
			Constants.activities.add(this);

		init();
	}

	/**
	 * Initialize UI components
	 */
	private void init() {
		if (getIntent().hasExtra("pdf"))
			pdf = getIntent().getExtras().getString("pdf");
		// UI Components
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		web = (WebView) findViewById(R.id.web);

		actionBar.setTitle(getString(R.string.report));
		actionBar.setLeftIcon(R.drawable.retour);
		actionBar.setOnBarClickListener(this);
		
		readReport(pdf);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void readReport(String pdf) {
		if(pdf != null){
			// Display the PDF through the embedded Google Docs viewer
			pdf = "https://docs.google.com/gview?embedded=true&url="+ Uri.encode(pdf);
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setPluginState(WebSettings.PluginState.ON); 
			web.setWebViewClient(new Callback());
			web.loadUrl(pdf);
		}
	}

	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load followed links itself instead of handing them
			// to another app.
			return (false);
		}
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
