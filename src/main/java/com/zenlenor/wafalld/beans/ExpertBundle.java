/*
 * Groups parsed Expertise records under one reference string. That string is both the key of the
 * JSON array they are read from and the selector for the menu title shown for them.
 * parseExpertBundles reads the same JSON object three times, once per known reference. For the
 * pending reference, each item goes through the lighter parseExpertisePending parser instead of
 * the full one.
 */
package com.zenlenor.wafalld.beans;

import android.content.Context;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertBundle implements Serializable {

	private static final long serialVersionUID = 1L;
	private String reference;
	private ArrayList<Expertise> expertise;

	/**
	 * Returns an empty string for any reference other than the three known ones.
	 */
	public String getTitle(Context context) {
		if (Constants.BUNDLE_EXPERT_COMPLETED.equals(reference))
			return context.getString(R.string.menu_expertises_effectuee);
		if (Constants.BUNDLE_EXPERT_PROGRESS.equals(reference))
			return context.getString(R.string.menu_expertises_en_cours);
		if (Constants.BUNDLE_EXPERT_PENDING.equals(reference))
			return context.getString(R.string.menu_car_a_expertiser);

		return "";
	}

	public String getReference() {
		return reference == null ? "" : reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public ArrayList<Expertise> getExpertise() {
		return expertise;
	}

	public void setExpertise(ArrayList<Expertise> expertise) {
		this.expertise = expertise;
	}

	public ExpertBundle() {
		super();
	}

	/**
	 * Zero when no item was ever added, because addExpertise creates the list lazily.
	 */
	public int getCount() {
		return expertise == null ? 0 : expertise.size();
	}

	public void addExpertise(Expertise expertise) {
		if (this.expertise == null)
			this.expertise = new ArrayList<Expertise>();

		this.expertise.add(expertise);
	}

	/**
	 * Malformed JSON text yields null rather than an empty bundle.
	 */
	public static ExpertBundle parseExpertBundle(String data, String reference) {
		try {
			return parseExpertBundle(new JSONObject(data), reference);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ExpertBundle parseExpertBundle(JSONObject data,
			String reference) {
		if (data == null)
			return null;

		ExpertBundle expert = new ExpertBundle();
		expert.setReference(reference);

		try {

			// If the key is absent this throws, and the bundle comes back with no items and a null
			// list. A failure part way through keeps the items already added.
			JSONArray jsonData = data.getJSONArray(reference);

			for (int i = 0; i < jsonData.length(); i++) {

				JSONObject obj = jsonData.getJSONObject(i);
				if (reference.equals(Constants.BUNDLE_EXPERT_PENDING))
					expert.addExpertise(Expertise.parseExpertisePending(obj));
				else
					expert.addExpertise(Expertise.parseExpertise(obj));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return expert;
	}

	public static ArrayList<ExpertBundle> parseExpertBundles(JSONObject data) {
		if (data == null)
			return null;
		ArrayList<ExpertBundle> expertBundles = new ArrayList<ExpertBundle>();
		// The order is always pending, completed, progress. Each entry is non-null because data is
		// non-null here, though any of them may hold no items.
		expertBundles.add(parseExpertBundle(data, Constants.BUNDLE_EXPERT_PENDING));
		expertBundles.add(parseExpertBundle(data, Constants.BUNDLE_EXPERT_COMPLETED));
		expertBundles.add(parseExpertBundle(data, Constants.BUNDLE_EXPERT_PROGRESS));

		return expertBundles;
	}

}
