/*
 * Shows the sales conditions text in a WebView, with a share button and two ways back to the main
 * screen. On resume it renders the copy stored in shared preferences under "cgws". A
 * FetchCondition task started in onCreate asks the web service for the text and, when it returns a
 * non-null string, renders it through the same viewcondition path, replacing what is shown. Both
 * sources are reduced to plain text by stripHtml and then wrapped in a fixed HTML page.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;

public class ActivityHelp extends Activity implements ActionBarView.OnBarClickListener{

	private WebView wv ;
	private String response ;
	private FetchCondition fetchCondition ,contask;
	static final String url=Constants.URL_CONDITIONS_GENERALES;
	private ActionBarView actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// The activity adds itself to the shared Constants.activities list, once, and only when
		// that list exists.
		if (Constants.activities != null && !Constants.activities.contains(this))
			Constants.activities.add(this);
		actionBar = (ActionBarView) findViewById(R.id.actionBarView);
		actionBar.setOnBarClickListener(this);
		actionBar.setTitle(getString(R.string.informations)); 
		actionBar.setRightIcon(R.drawable.information);

		 wv= (WebView) findViewById(R.id.webCond);	
		 fetchCondition = new FetchCondition();
		 fetchCondition.execute();	
	
		 ((Button)findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// Shares a fixed subject and body as plain text through the system chooser; if no app
			// can handle it, a short toast is shown and the exception goes no further.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, " AutoLease ");
			String shareBody = "->AutoLease";
			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			try {
			    startActivity(Intent.createChooser(intent, "Partager avec"));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(ActivityHelp.this, "fail",Toast.LENGTH_SHORT).show();
			}

		}
		});
	}
	/**
	 * Html.fromHtml parses the markup into styled text and toString drops the styling, so tags
	 * vanish and only text content remains; for example "<p>A <b>B</b></p>" yields "A B" followed
	 * by line breaks.
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}
	@Override
	public void onBackPressed() {
		// Back does not simply finish this screen: it opens ActivityMain with a vertical
		// transition, just as the right action bar button does.
		startActivity(new Intent(this, ActivityMain.class));
		overridePendingTransition(R.anim.pull_in_down, R.anim.push_out_up);
	}

	@Override
	public void onLeftButtonClicked(View view) {

	}

	@Override
	public void onRightButtonClicked(View view) {
		startActivity(new Intent(this, ActivityMain.class));
		overridePendingTransition(R.anim.pull_in_down, R.anim.push_out_up);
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
	    protected void onPause() {
	        super.onPause();
	    }
	    @Override
		 protected void onResume() {
			super.onResume();
			// onResume runs right after onCreate, so the stored copy is normally shown first; if
			// the fetch started in onCreate finishes later, its result overwrites this content.
			viewcondition(Utils.readFromSharedPreferences(this, "cgws"));

		 }
	 	public void viewcondition(String conditions) {
			// A null input leaves the WebView as it was, so a failed or cancelled fetch keeps the
			// stored text on screen.
			if (conditions != null) {
				String text = "<html><body  style=\"text-align:justify;\">"
						+ "<strong><center>Conditions de vente :</center></strong></br> \n\n</br>";
				// The conditions arrive here as plain text, so their own line breaks collapse to
				// spaces when the WebView lays out the HTML.
				text += stripHtml(conditions);
				text += "</body></html>";
				wv.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
				WebSettings webSettings = wv.getSettings();
				webSettings.setDefaultFontSize(12);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			}
		}
	    @Override
	    protected void onRestart() {
	        super.onRestart();
	        
	    }
	    private class FetchCondition extends AsyncTask<Void, Void, String> {

	    	
	    	private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
	
			}

			@Override
			protected String doInBackground(Void... params) {
				// When offline, the task shows a toast on the UI thread and cancels itself. Under
				// AsyncTask rules a cancelled task runs onCancelled instead of onPostExecute, so
				// viewcondition is not called with the null.
				if (Utils.isOnline(ActivityHelp.this))
					return Services.callGETWebServiceConditionGenerales(ActivityHelp.this,url );
				
				Utils.showToastOnUiTread(ActivityHelp.this, getString(R.string.unavailable_internet_connectivity));
				this.cancel(true);
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Receives the web service string, or null, which viewcondition ignores.
				viewcondition(result);

			}
		}
		
}
