/*
 * Holds one body zone read from a JSON object, plus a numeric code for its problem type.
 * parseBodies turns a JSON array into a list of these and keeps only entries whose zone came out
 * above zero. check is the blank-value test both parsers share.
 */
package com.zenlenor.wafalld.beans;

import com.zenlenor.wafalld.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Body implements Serializable {

	private static final long serialVersionUID = 1L;
	private int zone;
	private String problemType;

	public Body() {
		super();
	}

	public int getZone() {
		return zone;
	}

	public void setZone(int zone) {
		this.zone = zone;
	}

	/**
	 * The stored type is matched case-insensitively: choc gives 1, stripe gives 2, and trenching
	 * or any other text gives 0.
	 */
	public int getProblem() {
		if (problemType.equalsIgnoreCase(Constants.EXPERTISE_OPTION_CHOC)) {
			return 1;
		} else if (problemType.equalsIgnoreCase(Constants.EXPERTISE_OPTION_TRENCHING)) {
			return 0;
		} else if (problemType.equalsIgnoreCase(Constants.EXPERTISE_OPTION_STRIPE)) {
			return 2;
		} else {
			return 0;
		}

	}

	public String getProblemType() {
		return problemType;
	}

	public void setProblemType(String problemType) {
		this.problemType = problemType;
	}

	public static Body parseBody(JSONObject data) {
		if (data == null)
			return null;

		Body body = new Body();
		try {

			// A "zone" of "3" gives 3 and a blank one gives 0. An absent key, or text that getInt
			// cannot read, throws and stops the parse with zone 0 and problemType unset.
			body.setZone(data.getString("zone") != null
					&& check(data.getString("zone")) ? data.getInt("zone") : 0);
			body.setProblemType(data.getString("problem_type") != null
					&& check(data.getString("problem_type")) ? data
					.getString("problem_type") : "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	public static ArrayList<Body> parseBodies(JSONArray data) {
		if (data == null)
			return null;

		ArrayList<Body> mData = new ArrayList<Body>();

		try {

			for (int i = 0; i < data.length(); i++) {
				Body d = parseBody(data.getJSONObject(i));
				// Zone 0 marks a zone that was absent, blank or unreadable, so such entries are
				// dropped.
				if (d.getZone() > 0)
					mData.add(d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mData;
	}

	public static boolean check(String value) {
		if (value == null || value.equals("null") || value.equals("")) {
			return false;
		}
		return true;
	}

}
