/*
 * Holds one vehicle inspection record and builds it from a JSON object. parseExpertise fills every
 * field it finds: number fields are read as doubles with blank values turned into 0, nested "body"
 * entries go through Body.parseBodies, and "vehicle" goes through Vehicule.parseVehicule.
 * parseExpertisePending reads only the id and the vehicle. Both parsers run all their steps in one
 * try block, so the first step that throws stops every later step, and the partly filled object is
 * still returned, never null for non-null input.
 */
package com.zenlenor.wafalld.beans;

import com.zenlenor.wafalld.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class Expertise implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read with getInt and left at 0 when "id" is missing, because the parse then stops before any
	 * other field is read.
	 */
	private int id;
	/**
	 * Read from the "report" key.
	 */
	private String rapportLink;
	/**
	 * Kept as the raw "date" text, unlike startAt, which goes through Utils.parseDate.
	 */
	private String date;
	/**
	 * Stays null unless the JSON has a "started_at" key.
	 */
	private Date startAt;
	private String fireBack_L;
	private String fireBack_R;
	private String opticalBefor_L;
	private String opticalBefor_R;
	private String antifog;
	private String engineState;
	private String engineComment;
	private String electricComment;
	/**
	 * The four double fields stay 0 when their key is absent or when its value is empty or the
	 * text "null".
	 */
	private double estimatedPrice;
	private double pneumaticWearRate;
	private double pneumaticTolerance;
	private double repairsCost;
	/**
	 * Stored as read from "status". ExpertBundle groups records by the JSON array they came from,
	 * not by this value.
	 */
	private String status;
	private String chassisNumber;
	private String saddlerySeat;
	private String saddleryCarpets;
	private String saddleryGarnitureDoor_L;
	private String saddleryGarnitureDoor_R;
	private String saddleryCeilings;
	private String saddleryComment;
	private String radio;
	private String electricFilter;
	private String centralOpening;
	private String fog;
	private String crik;
	private String crank;
	private String spareWheel;
	private String commentAccessory;
	/**
	 * Null when the JSON has no "body" key; otherwise it holds only entries with a zone above
	 * zero.
	 */
	private ArrayList<Body> bodies;
	private String bodyComment;
	/**
	 * Both parsers set this as their last step, so it stays null if "vehicle" is absent or is not
	 * an object.
	 */
	private Vehicule vehicule;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRapportLink() {
		return rapportLink;
	}

	public void setRapportLink(String rapportLink) {
		this.rapportLink = rapportLink;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartAt() {
		return startAt;
	}

	public void setStartAt(Date startAt) {
		this.startAt = startAt;
	}

	public String getRadio() {
		return radio;
	}

	public void setRadio(String radio) {
		this.radio = radio;
	}

	public String getElectricFilter() {
		return electricFilter;
	}

	public void setElectricFilter(String electricFilter) {
		this.electricFilter = electricFilter;
	}

	public String getElectricComment() {
		return electricComment;
	}

	public void setElectricComment(String electricComment) {
		this.electricComment = electricComment;
	}

	public String getCentralOpening() {
		return centralOpening;
	}

	public void setCentralOpening(String centralOpening) {
		this.centralOpening = centralOpening;
	}

	public String getFog() {
		return fog;
	}

	public void setFog(String fog) {
		this.fog = fog;
	}

	public String getCrik() {
		return crik;
	}

	public void setCrik(String crik) {
		this.crik = crik;
	}

	public String getCrank() {
		return crank;
	}

	public void setCrank(String crank) {
		this.crank = crank;
	}

	public String getSpareWheel() {
		return spareWheel;
	}

	public void setSpareWheel(String spareWheel) {
		this.spareWheel = spareWheel;
	}

	public String getCommentAccessory() {
		return commentAccessory;
	}

	public void setCommentAccessory(String commentAccessory) {
		this.commentAccessory = commentAccessory;
	}

	public double getEstimatedPrice() {
		return estimatedPrice;
	}

	public void setEstimatedPrice(double estimatedPrice) {
		this.estimatedPrice = estimatedPrice;
	}

	/**
	 * Can return null, as described on the field, so check before iterating.
	 */
	public ArrayList<Body> getBodies() {
		return bodies;
	}

	public void setBodies(ArrayList<Body> bodies) {
		this.bodies = bodies;
	}

	public double getRepairsCost() {
		return repairsCost;
	}

	public void setRepairsCost(double repairsCost) {
		this.repairsCost = repairsCost;
	}

	public String getChassisNumber() {
		return chassisNumber;
	}

	public void setChassisNumber(String chassisNumber) {
		this.chassisNumber = chassisNumber;
	}

	public String getSaddlerySeat() {
		return saddlerySeat;
	}

	public void setSaddlerySeat(String saddlerySeat) {
		this.saddlerySeat = saddlerySeat;
	}

	public String getSaddleryCarpets() {
		return saddleryCarpets;
	}

	public void setSaddleryCarpets(String saddleryCarpets) {
		this.saddleryCarpets = saddleryCarpets;
	}

	public String getSaddleryGarnitureDoor_R() {
		return saddleryGarnitureDoor_R;
	}

	public void setSaddleryGarnitureDoor_R(String saddleryGarnitureDoor_R) {
		this.saddleryGarnitureDoor_R = saddleryGarnitureDoor_R;
	}

	public String getSaddleryGarnitureDoor_L() {
		return saddleryGarnitureDoor_L;
	}

	public void setSaddleryGarnitureDoor_L(String saddleryGarnitureDoor_L) {
		this.saddleryGarnitureDoor_L = saddleryGarnitureDoor_L;
	}

	public String getSaddleryCeilings() {
		return saddleryCeilings;
	}

	public void setSaddleryCeilings(String saddleryCeilings) {
		this.saddleryCeilings = saddleryCeilings;
	}

	public String getSaddleryComment() {
		return saddleryComment;
	}

	public void setSaddleryComment(String saddleryComment) {
		this.saddleryComment = saddleryComment;
	}

	public String getOpticalBefor_L() {
		return opticalBefor_L;
	}

	public void setOpticalBefor_L(String opticalBefor_L) {
		this.opticalBefor_L = opticalBefor_L;
	}

	public String getOpticalBefor_R() {
		return opticalBefor_R;
	}

	public void setOpticalBefor_R(String opticalBefor_R) {
		this.opticalBefor_R = opticalBefor_R;
	}

	public String getFireBack_L() {
		return fireBack_L;
	}

	public void setFireBack_L(String fireBack_L) {
		this.fireBack_L = fireBack_L;
	}

	public String getFireBack_R() {
		return fireBack_R;
	}

	public void setFireBack_R(String fireBack_R) {
		this.fireBack_R = fireBack_R;
	}

	public String getAntifog() {
		return antifog;
	}

	public void setAntifog(String antifog) {
		this.antifog = antifog;
	}

	public String getEngineState() {
		return engineState;
	}

	public void setEngineState(String engineState) {
		this.engineState = engineState;
	}

	public String getEngineComment() {
		return engineComment;
	}

	public void setEngineComment(String engineComment) {
		this.engineComment = engineComment;
	}

	public double getPneumaticWearRate() {
		return pneumaticWearRate;
	}

	public void setPneumaticWearRate(double pneumaticWearRate) {
		this.pneumaticWearRate = pneumaticWearRate;
	}

	public double getPneumaticTolerance() {
		return pneumaticTolerance;
	}

	public void setPneumaticTolerance(double pneumaticTolerance) {
		this.pneumaticTolerance = pneumaticTolerance;
	}

	public String getBodyComment() {
		return bodyComment;
	}

	public void setBodyComment(String bodyComment) {
		this.bodyComment = bodyComment;
	}

	public Vehicule getVehicule() {
		return vehicule;
	}

	public void setVehicule(Vehicule vehicule) {
		this.vehicule = vehicule;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Expertise() {
		super();
	}

	/**
	 * Returns null only for null input. Otherwise it returns the object, filled up to the first
	 * field that fails.
	 */
	public static Expertise parseExpertise(JSONObject data) {
		if (data == null)
			return null;

		Expertise expertise = new Expertise();
		try {

			// "id" is read without a has() guard, so a record that lacks it gets no other field at
			// all.
			expertise.setId(data.getInt("id"));

			// Each optional key is tested with has() first, because getString throws for an absent
			// key and that would abort every later field.
			if (data.has("date"))
				expertise.setDate(data.getString("date"));
			if (data.has("status"))
				expertise.setStatus(data.getString("status"));
			// The text is handed to Utils.parseDate, and its return value is stored unchanged.
			if (data.has("started_at"))
				expertise.setStartAt(Utils.parseDate(data
						.getString("started_at")));
			if (data.has("report"))
				expertise.setRapportLink(data.getString("report"));

			// Blank or "null" text gives 0 without calling getDouble. Any other text must parse as
			// a number, or getDouble throws and every field after this one is skipped. For
			// example, "12500" sets 12500.0 and "" sets 0.
			if (data.has("estimated_price"))
				expertise.setEstimatedPrice(data.getString("estimated_price") != null
						&& check(data.getString("estimated_price")) ? data
						.getDouble("estimated_price") : 0);
			// Same rule as estimated_price, so repairsCost reads 0 both for a zero cost and for a
			// missing value.
			if (data.has("repairs_cost"))
				expertise.setRepairsCost(data.getString("repairs_cost") != null
						&& check(data.getString("repairs_cost")) ? data
						.getDouble("repairs_cost") : 0);
			if (data.has("chassis_number"))
				expertise.setChassisNumber(data.getString("chassis_number"));
			// Text fields are stored as read, with no call to check. An empty value is therefore
			// kept as empty text here, unlike the number fields, which turn it into 0.
			if (data.has("saddlery_seat"))
				expertise
						.setSaddlerySeat(data.getString("saddlery_seat") != null ? data
								.getString("saddlery_seat") : null);
			if (data.has("saddlery_carpets"))
				expertise.setSaddleryCarpets(data
						.getString("saddlery_carpets") != null ? data
						.getString("saddlery_carpets") : null);
			if (data.has("saddlery_garniture_door_l"))
				expertise.setSaddleryGarnitureDoor_L(data
						.getString("saddlery_garniture_door_l") != null ? data
						.getString("saddlery_garniture_door_l") : null);
			if (data.has("saddlery_garniture_door_r"))
				expertise.setSaddleryGarnitureDoor_R(data
						.getString("saddlery_garniture_door_r") != null ? data
						.getString("saddlery_garniture_door_r") : null);
			if (data.has("saddlery_ceilings"))
				expertise.setSaddleryCeilings(data
						.getString("saddlery_ceilings") != null ? data
						.getString("saddlery_ceilings") : null);
			if (data.has("saddlery_comment"))
				expertise.setSaddleryComment(data
						.getString("saddlery_comment") != null ? data
						.getString("saddlery_comment") : null);
			if (data.has("optical_before_l"))
				expertise.setOpticalBefor_L(data
						.getString("optical_before_l") != null ? data
						.getString("optical_before_l") : null);
			if (data.has("optical_before_r"))
				expertise.setOpticalBefor_R(data
						.getString("optical_before_r") != null ? data
						.getString("optical_before_r") : null);
			if (data.has("fire_back_l"))
				expertise.setFireBack_L(data.getString("fire_back_l") != null ? data
						.getString("fire_back_l") : null);
			if (data.has("fire_back_r"))
				expertise.setFireBack_R(data.getString("fire_back_r") != null ? data
						.getString("fire_back_r") : null);
			if (data.has("antifog"))
				expertise
						.setAntifog(data.getString("antifog") != null ? data
								.getString("antifog") : null);
			if (data.has("engine_state"))
				expertise.setEngineState(data.getString("engine_state") != null ? data
						.getString("engine_state") : null);
			if (data.has("engine_comment"))
				expertise
						.setEngineComment(data.getString("engine_comment") != null ? data
								.getString("engine_comment") : null);
			// The JSON keys here carry an "accessory_" prefix that the field names drop, except
			// for "fog". "accessory_up_electric_filter" feeds electricFilter.
			if (data.has("accessory_radio"))
				expertise.setRadio(data.getString("accessory_radio") != null ? data
						.getString("accessory_radio") : null);
			if (data.has("accessory_up_electric_filter"))
				expertise
						.setElectricFilter(data
								.getString("accessory_up_electric_filter") != null ? data
								.getString("accessory_up_electric_filter")
								: null);
			if (data.has("accessory_central_opening"))
				expertise
						.setCentralOpening(data
								.getString("accessory_central_opening") != null ? data
								.getString("accessory_central_opening") : null);
			if (data.has("accessory_electric_comment"))
				expertise.setElectricComment(data
						.getString("accessory_electric_comment") != null ? data
						.getString("accessory_electric_comment") : null);
			if (data.has("fog"))
				expertise.setFog(data.getString("fog") != null ? data
						.getString("fog") : null);
			if (data.has("accessory_crik"))
				expertise.setCrik(data.getString("accessory_crik") != null ? data
						.getString("accessory_crik") : null);
			if (data.has("accessory_crank"))
				expertise.setCrank(data.getString("accessory_crank") != null ? data
						.getString("accessory_crank") : null);
			if (data.has("accessory_spare_wheel"))
				expertise.setSpareWheel(data
						.getString("accessory_spare_wheel") != null ? data
						.getString("accessory_spare_wheel") : null);
			if (data.has("accessory_comment"))
				expertise
						.setCommentAccessory(data
								.getString("accessory_comment") != null ? data
								.getString("accessory_comment") : null);
			// Pneumatic values follow the same blank-to-0 rule as the price fields; a wear rate
			// sent as "35.5" is stored as 35.5.
			if (data.has("pneumatic_wear_rate"))
				expertise
						.setPneumaticWearRate(data
								.getString("pneumatic_wear_rate") != null
								&& check(data.getString("pneumatic_wear_rate")) ? data
								.getDouble("pneumatic_wear_rate") : 0);
			if (data.has("pneumatic_tolerance"))
				expertise
						.setPneumaticTolerance(data
								.getString("pneumatic_tolerance") != null
								&& check(data.getString("pneumatic_tolerance")) ? data
								.getDouble("pneumatic_tolerance") : 0);
			if (data.has("body_comment"))
				expertise.setBodyComment(data.getString("body_comment") != null ? data
						.getString("body_comment") : null);

			// Body.parseBodies drops entries with zone 0, so a three-entry "body" array where one
			// entry lacks a zone gives a list of two. A value that is not an array throws here and
			// leaves vehicule unset.
			if (data.has("body"))
				expertise
						.setBodies(Body.parseBodies(data.getJSONArray("body") != null ? data
								.getJSONArray("body") : null));

			// There is no has() guard here: an absent "vehicle" key throws, which is caught below.
			// Only vehicule is left null, since every other field is already set by this point.
			expertise
					.setVehicule(Vehicule.parseVehicule(data
							.getJSONObject("vehicle") != null ? data
							.getJSONObject("vehicle") : null));

		} catch (Exception e) {

			// Exceptions are printed and swallowed, so a partly parsed object looks like a
			// complete one with some fields at their defaults.
			e.printStackTrace();
		}

		return expertise;
	}

	/**
	 * Reads only "id" and "vehicle". Every other field keeps its default of null or 0, and
	 * getBodies returns null.
	 */
	public static Expertise parseExpertisePending(JSONObject data) {
		if (data == null)
			return null;

		Expertise expertise = new Expertise();
		try {

			// A missing id throws before the vehicle is read, so the result then has neither.
			expertise.setId(data.getInt("id"));
			expertise
					.setVehicule(Vehicule.parseVehicule(data
							.getJSONObject("vehicle") != null ? data
							.getJSONObject("vehicle") : null));

		} catch (Exception e) {

			e.printStackTrace();
		}

		return expertise;
	}

	/**
	 * Same test as Body.check: false for null, empty or the literal text "null". The number fields
	 * use it to send such values to 0 instead of calling getDouble.
	 */
	public static boolean check(String value) {
		if (value == null || value.equals("null") || value.equals("")) {
			return false;
		}
		return true;
	}
}
