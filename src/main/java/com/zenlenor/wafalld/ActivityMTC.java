/*
 * Displays an HTML string passed in the "html" intent extra inside a WebView, with JavaScript
 * enabled and links kept in the same view. Flurry sessions open in onStart and close in onStop.
 */
package com.zenlenor.wafalld;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.utils.Constants;

public class ActivityMTC extends Activity {

	private WebView mWebView;
	private String html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mtc);
		if (Constants.activities != null && !Constants.activities.contains(this))
			Constants.activities.add(this);

		init();
	}

	private void init() {

		if (this.getIntent().hasExtra("html"))
			html = this.getIntent().getExtras().getString("html");

		mWebView = (WebView) findViewById(R.id.mtcWebView);

		populateWebView(html);
	}

	public void populateWebView(String html) {

		// From API 8 on, the markup is base64-encoded so loadData needs no URL escaping of
		// characters such as # or %. Older versions receive the markup raw, with an XML
		// declaration prepended.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			byte[] val = html.getBytes();
			String base64Encoded = Base64.encodeToString(val, Base64.DEFAULT);
			mWebView.loadData(base64Encoded, "text/html; charset=utf-8", "base64");

		} else {

			mWebView.loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + html, "text/html; chartset=UTF-8",
					null);
		}

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);

		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Loading the link in this same WebView keeps navigation inside the screen rather
				// than handing it to a browser.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Resource id 0 removes any background drawable from the WebView.
		mWebView.setBackgroundResource(0);
		mWebView.refreshDrawableState();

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
