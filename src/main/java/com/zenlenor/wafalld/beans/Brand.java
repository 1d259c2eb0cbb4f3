package com.zenlenor.wafalld.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A brand of the search screen and its models. Shown by its label.
 */
public class Brand implements Serializable {

	private static final long serialVersionUID = 1L;
	private String libelle;
	private ArrayList<String> models = new ArrayList<String>();

	public Brand(String libelle) {
		this.libelle = libelle;
	}

	public void addModel(String model) {
		models.add(model);
	}

	/**
	 * A new list on every call, so the caller may add its hint to it.
	 */
	public ArrayList<String> getModels() {
		return new ArrayList<String>(models);
	}

	@Override
	public String toString() {
		return libelle;
	}

}
