/*
 * Pairs a view name with a link. The factory rejects missing values, while the constructor stores
 * whatever it is given.
 */
package com.zenlenor.wafalld.beans;

import java.io.Serializable;

public class ImageObject  implements Serializable {

	  private static final long serialVersionUID = 1L;
	private String vue;
	private String link;

	public String getVue() {
		return vue;
	}

	public void setVue(String vue) {
		this.vue = vue;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public ImageObject(String vue, String link) {
		super();
		this.vue = vue;
		this.link = link;
	}

	/**
	 * Returns null when either argument is null or the text "null", so callers must check the
	 * result.
	 */
	public static ImageObject getNewImageObject(String vue, String link) {
		if (vue == null || vue.equals("null") || link == null || link.equals("null"))
			return null;
		return new ImageObject(vue, link);
	}

}
