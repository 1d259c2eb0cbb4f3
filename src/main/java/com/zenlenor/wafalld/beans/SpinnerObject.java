package com.zenlenor.wafalld.beans;

import java.io.Serializable;

/**
 * A search range (price or kilometres): the id sent to the server and the label shown.
 */
public class SpinnerObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String label;

	public SpinnerObject() {
		super();
	}

	public SpinnerObject(String label) {
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

}
