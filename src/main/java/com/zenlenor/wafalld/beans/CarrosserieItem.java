package com.zenlenor.wafalld.beans;

import android.widget.Spinner;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One body damage row of the expertise form: its problem type spinner (order of
 * Constants.getTypes) and its zone spinner (Constants.getZones, position 0 is the hint).
 */
public class CarrosserieItem {

	private static final String[] TYPES = { Constants.EXPERTISE_OPTION_TRENCHING,
			Constants.EXPERTISE_OPTION_CHOC, Constants.EXPERTISE_OPTION_STRIPE };
	private static final int[] ZONES = { R.drawable.a1, R.drawable.a2, R.drawable.a3,
			R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8,
			R.drawable.a9, R.drawable.a10, R.drawable.a11, R.drawable.a12, R.drawable.a13,
			R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17, R.drawable.a18 };
	private Spinner type;
	private Spinner zone;

	public CarrosserieItem(Spinner type, Spinner zone) {
		this.type = type;
		this.zone = zone;
	}

	/**
	 * The rows whose zone spinner is on a real zone, not on the hint.
	 */
	public static ArrayList<CarrosserieItem> check(List<CarrosserieItem> items) {
		ArrayList<CarrosserieItem> checked = new ArrayList<CarrosserieItem>();
		for (CarrosserieItem item : items)
			if (item.zone.getSelectedItemPosition() > 0)
				checked.add(item);
		return checked;
	}

	/**
	 * {"zone": "<zone position>", "problem_type": "trenching" | "shock" | "stripe"}
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("zone", String.valueOf(zone.getSelectedItemPosition()));
			object.put("problem_type", TYPES[type.getSelectedItemPosition()]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * The picture of a zone spinner position: a1 for the hint, a2 to a18 for zones 1 to 17.
	 */
	public static int getImageFromRessources(int zonePosition) {
		return ZONES[zonePosition];
	}

}
