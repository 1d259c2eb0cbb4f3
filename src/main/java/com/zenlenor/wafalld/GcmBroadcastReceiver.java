package com.zenlenor.wafalld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Google Play services' cloud messages: a registration id is stored where
 * Utils.readTokenFromSharedPreferences reads it, and a bid message updates the vehicle on screen.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			context.getSharedPreferences("slice_preferences", Context.MODE_PRIVATE).edit()
					.putString("slice_preferencesgcm_token", intent.getStringExtra("registration_id")).commit();
		} else if (ActivityVehiculeDetails.getInstance() != null) {
			ActivityVehiculeDetails.getInstance().updateValues(intent.getStringExtra("vehicle_id"),
					intent.getStringExtra("binding_rank"), intent.getStringExtra("current_price"));
		}
	}
}
