package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which no registry here serves: the app only opens and
 * closes a session per screen, and this records nothing.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
