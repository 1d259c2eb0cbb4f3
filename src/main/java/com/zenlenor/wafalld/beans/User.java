package com.zenlenor.wafalld.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, from the verify_credentials response. Address, city, phone and insured
 * amount keep the text "null" when the JSON has none.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	// Agreement number typed in the financing dialog, kept for the next one.
	public static String financing_number;
	private String profil;
	private String firstName;
	private String lastName;
	private String email;
	private String address;
	private String city;
	private String phone;
	private String insuredAmmount;
	private boolean certicat;

	public String getProfil() {
		return profil;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFullName() {
		return firstName + " " + lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String getInsuredAmmount() {
		return insuredAmmount;
	}

	/**
	 * The insured amount without "Dh", or 0 when it is not a number.
	 */
	public double getInsuredAmmountNumber() {
		try {
			return Double.parseDouble(insuredAmmount.replace("Dh", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isCerticat() {
		return certicat;
	}

	/**
	 * Returns null for null input or text that is not a JSON object (such as "").
	 */
	public static User parseUser(String data) {
		if (data == null)
			return null;
		try {
			return parseUser(new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for null input, and also when a required key (role, names, email) is missing.
	 */
	public static User parseUser(JSONObject object) {
		if (object == null)
			return null;

		User instance = new User();
		try {
			instance.profil = object.getString("role");
			instance.firstName = object.getString("first_name");
			instance.lastName = object.getString("last_name");
			instance.email = object.getString("email_address");
			instance.address = object.optString("address", "null");
			instance.city = object.optString("city", "null");
			instance.phone = object.optString("phone", "null");
			instance.insuredAmmount = object.optString("insured_amount", "null");
			instance.certicat = object.optBoolean("certificat");
		} catch (JSONException e) {
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}

}
