package com.zenlenor.wafalld.beans;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bundle of vehicles on sale: its type ("auction", "fixed price" or "submit"), how many
 * vehicles it holds and its start and end dates (yyyy-MM-dd HH:mm:ss).
 */
public class Lot implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String type;
	private int number;
	private String startDate;
	private String endDate;

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int getNumber() {
		return number;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * True once the end date is past. An end date that does not parse counts as not expired.
	 */
	public boolean hasExpired() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).parse(endDate)
					.before(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null for null input, and also when any JSONException occurs.
	 */
	public static Lot parseLot(JSONObject object) {
		if (object == null)
			return null;

		Lot instance = new Lot();
		try {
			instance.id = object.getLong("id");
			instance.type = object.getString("type");
			instance.number = object.getInt("number");
			instance.startDate = object.getString("start_date");
			instance.endDate = object.getString("end_date");
		} catch (JSONException e) {
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}

	/**
	 * Returns null for null input. Elements that are not objects are skipped.
	 */
	public static ArrayList<Lot> parseBundles(JSONArray array) {
		if (array == null)
			return null;

		ArrayList<Lot> instance = new ArrayList<Lot>();
		for (int i = 0; i < array.length(); i++) {
			try {
				instance.add(parseLot(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

}
