/*
 * Serializable, so rows can travel in an Intent or Bundle; name and type are package-visible,
 * while value and detail are read through getters.
 */
package com.alnorel.wordfindlib;

import java.io.Serializable;

/**
 * One name/value row of a profile or of the stats list. In the stats list the value is the stat's
 * id, so getId returns the same value.
 */
public class ProfileItem implements Serializable {
	String name;
	int type;
	private String value;
	private String detail;

	/**
	 * Nothing is checked here; a null value or detail passes straight through to the getters.
	 */
	public ProfileItem(String name, int type, String value, String detail) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.detail = detail;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public String getId() {
		return value;
	}
	public String getDetail() {
		return detail;
	}
}
