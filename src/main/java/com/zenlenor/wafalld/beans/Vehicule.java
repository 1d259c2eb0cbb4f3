package com.zenlenor.wafalld.beans;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vehicule implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String brand;
	private String chassisNumber;
	/**
	 * Built from the same "images" array as images; entries for which
	 * ImageObject.getNewImageObject returns null are left out, so the two lists can differ in
	 * length.
	 */
	private ArrayList<ImageObject> imagesObjects;
	private String contractNumber;
	private String fuel;
	private Boolean isFunded;
	private double kilometers;
	private String kind;
	private String model;
	private String plateNumber;
	/**
	 * Kept as the raw text of "current_price"; set to "" when that value is "null" or empty.
	 */
	private String currentPrice;
	/**
	 * Read from the "power" key; 0 when that value is null or empty.
	 */
	private int horsePower;
	private double price;
	private double soumission;
	/**
	 * Raw "service_started_at" text; no date parsing is done.
	 */
	private String startDate;
	private long importHistoryID;
	private long bundleID;
	private String saleStatus;
	private String expertiseStatus;
	private String type;
	private String bundleType;
	private ArrayList<String> images;
	public static final String VEHICULE_EXPERTISED = "expertised"; 
	/**
	 * Read from "current_biding_price"; 0 when that value is null or empty.
	 */
	private double currentBindingPrice;
	/**
	 * Read from "bidind_rank"; 0 when that value is null or empty.
	 */
	private int bindingRank;
	private String reportLink;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String price) {
		this.currentPrice = price;
	}

	public String getChassisNumber() {
		return chassisNumber;
	}

	public void setChassisNumber(String chassisNumber) {
		this.chassisNumber = chassisNumber;
	}
	
	public ArrayList<ImageObject> getImagesObjects() {
		return imagesObjects;
	}

	public void setImagesObjects(ArrayList<ImageObject> imagesObjects) {
		this.imagesObjects = imagesObjects;
	}
	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getFuel() {
		return fuel;
	}

	public void setFuel(String fuel) {
		this.fuel = fuel;
	}
	
	public double getCurrentBindingPrice() {
		return currentBindingPrice;
	}

	public void setCurrentBindingPrice(double currentBindingPrice) {
		this.currentBindingPrice = currentBindingPrice;
	}

	public int getBindingRank() {
		return bindingRank;
	}

	public void setBindingRank(int bindingRank) {
		this.bindingRank = bindingRank;
	}

	/**
	 * Returns a Boolean, not a boolean: it stays null when "is_funded" is absent, empty or null.
	 */
	public Boolean isFunded() {
		return isFunded;
	}

	public void setFunded(Boolean isFunded) {
		this.isFunded = isFunded;
	}

	public double getKilometers() {
		return kilometers;
	}

	public void setKilometers(double kilometers) {
		this.kilometers = kilometers;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public int getHorsePower() {
		return horsePower;
	}

	public void setHorsePower(int horsePower) {
		this.horsePower = horsePower;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getSoumission() {
		return soumission;
	}

	public void setSoumission(double soumission) {
		this.soumission = soumission;
	}
	
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public long getImportHistoryID() {
		return importHistoryID;
	}

	public void setImportHistoryID(long importHistoryID) {
		this.importHistoryID = importHistoryID;
	}

	public long getBundleID() {
		return bundleID;
	}

	public void setBundleID(long bundleID) {
		this.bundleID = bundleID;
	}

	public String getSaleStatus() {
		return saleStatus;
	}

	public void setSaleStatus(String saleStatus) {
		this.saleStatus = saleStatus;
	}

	public String getExpertiseStatus() {
		return expertiseStatus;
	}

	public void setExpertiseStatus(String expertiseStatus) {
		this.expertiseStatus = expertiseStatus;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	
	public String getBundleType() {
		return bundleType;
	}

	public void setBundleType(String bundleType) {
		this.bundleType = bundleType;
	}
	
	

	public String getReportLink() {
		return reportLink;
	}

	public void setReportLink(String reportLink) {
		this.reportLink = reportLink;
	}

	
	
	/**
	 * Returns null for a null object, or when a key read without a has() guard is missing or has
	 * the wrong type; keys behind has() are optional. getString also returns the text of numbers
	 * and "null" for a JSON null, so check can test a numeric field before getDouble or getInt
	 * reads it.
	 */
	public static Vehicule parseVehicule(JSONObject object) {
		if (object == null)
			return null;

		Vehicule instance = new Vehicule();
		try {
			instance.setId(object.getLong("id"));
			instance.setBrand(object.getString("brand"));
			instance.setChassisNumber(object.getString("chassis_number"));
			instance.setContractNumber(object.getString("contract_number"));
			instance.setFuel(object.getString("fuel"));
			// An empty string or a JSON null is skipped so getBoolean does not throw. getBoolean
			// accepts JSON booleans and the strings "true"/"false" in any case.
			if (object.has("is_funded"))
				if (check(object.getString("is_funded")))
					instance.setFunded(object.getBoolean("is_funded"));
			// kilometers and power must be present but may be null or empty: for "kilometers":
			// null, getString gives "null", check fails and 0 is stored.
			instance.setKilometers(check(object.getString("kilometers")) ? object
					.getDouble("kilometers") : 0);
			instance.setKind(object.getString("kind"));
			instance.setModel(object.getString("model"));
			instance.setPlateNumber(object.getString("plate_number"));
			instance.setHorsePower(check(object.getString("power")) ? object
					.getInt("power") : 0);
			if (object.has("price"))
				instance.setPrice(check(object.getString("price")) ? object
						.getDouble("price") : 0);
			if (object.has("soumission"))
				instance.setSoumission(check(object.getString("soumission")) ? object
						.getDouble("soumission") : 0);
			instance.setStartDate(object.getString("service_started_at"));
			// No check guards this read, so a null or missing import_history_id aborts the whole
			// parse.
			instance.setImportHistoryID(object.getInt("import_history_id"));
			if (object.has("bundle_id"))
				instance.setBundleID(check(object.getString("bundle_id")) ? object
						.getInt("bundle_id") : 0);
			if(object.has("bundle_type"))
				instance.setBundleType(object.getString("bundle_type"));
			instance.setSaleStatus(object.getString("sale_status"));
			instance.setExpertiseStatus(object.getString("expertise_status"));
			instance.setType(object.getString("type"));
			if(object.has("current_biding_price"))
				instance.setCurrentBindingPrice(check(object.getString("current_biding_price")) ? object
						.getDouble("current_biding_price") : 0);
			// Unlike the numeric fields, this text falls back to an empty string rather than 0.
			if(object.has("current_price"))
				instance.setCurrentPrice(check(object.getString("current_price")) ? object
						.getString("current_price") : "");
			if(object.has("bidind_rank"))
				instance.setBindingRank(check(object.getString("bidind_rank")) ? object
						.getInt("bidind_rank") : 0);
			// The same array is parsed twice; each helper returns null instead of throwing when an
			// element is malformed, so this block itself does not abort the vehicle.
			if(object.has("images")){
				instance.setImages(parseImages(object.getJSONArray("images")));
				instance.setImagesObjects(parseImageObject(object.getJSONArray("images")));
			}
			if(object.has("report")){
				Log.i("Rapport pdf ", "Rapport pdf :"+object.getString("report"));
				if(!object.getString("report").contains("https://") && !object.getString("report").contains("http://"))
					instance.setReportLink("http://"+object.getString("report"));
				else
					instance.setReportLink(object.getString("report"));
			}
			
		} catch (JSONException e) {
			// Fields set before the failing key are lost: the caller gets null, not a partly
			// filled Vehicule.
			e.printStackTrace();
			instance = null;
		}

		return instance;
	}
	/**
	 * True only for a non-null value other than "null" and ""; whitespace such as " " passes.
	 */
	public static boolean check(String value) {
		return (value != null && !value.equals("null") && !value.equals(""));
	}

	/**
	 * A null array gives null. An element that is not an object is skipped. An object that
	 * parseVehicule rejects is still added as a null entry, so callers must allow for nulls in the
	 * list.
	 */
	public static ArrayList<Vehicule> parseVehicules(JSONArray array) {
		if (array == null)
			return null;

		ArrayList<Vehicule> instance = new ArrayList<Vehicule>();
		JSONObject object;
		for (int i = 0; i < array.length(); i++) {
			try {
				object = array.getJSONObject(i);
				System.out.println("VEHICULE "+i+" OF BUNDLE :    " +object.toString());
				instance.add(parseVehicule(object));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	/**
	 * Any exception, including a missing "image" or "type_photo" key, discards the whole list and
	 * returns null rather than the images read so far.
	 */
	private static ArrayList<ImageObject> parseImageObject(JSONArray array) {
		if (array == null)
			return null;

		ArrayList<ImageObject> instance = new ArrayList<ImageObject>();
		JSONObject object;
		try {
			for (int i = 0; i < array.length(); i++) {
				String image;
				object = array.getJSONObject(i);
				if(!object.getString("image").contains("https://") && !object.getString("image").contains("http://"))
					image = "http://"+object.getString("image");
				else
					image = object.getString("image");
				ImageObject imageObject = ImageObject.getNewImageObject(object.getString("type_photo"),image); 
				if(imageObject != null)
					instance.add(imageObject);
			}
		} catch(Exception e){
			e.printStackTrace();
			instance = null;
		}

		return instance;
		
	}
	/**
	 * Uses the same scheme rule as parseImageObject but needs only "image"; an error on any
	 * element returns null for the whole list.
	 */
	private static ArrayList<String> parseImages(JSONArray array) {
		if (array == null)
			return null;

		ArrayList<String> instance = new ArrayList<String>();
		JSONObject object;
		try {
			for (int i = 0; i < array.length(); i++) {
				
				object = array.getJSONObject(i);
				if(!object.getString("image").contains("https://") && !object.getString("image").contains("http://")){
					String img = "http://"+object.getString("image");
					Log.i("image vehicule ", "Image Vehicule : ---> "+img);
					instance.add("http://"+object.getString("image"));
				}
				else{
					Log.i("image vehicule ", "Image Vehicule : ---> "+object.getString("image"));
					instance.add(object.getString("image"));
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			instance = null;
		}

		return instance;
		
	}
	
	
}
