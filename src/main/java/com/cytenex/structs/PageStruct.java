/*
 * Holds one search result. Every field starts as an empty string or false, so only values passed
 * to a constructor can be null.
 */
package com.cytenex.structs;

public class PageStruct {

	public String title = "";
	public String url = "";
	public String description = "";
	public String tmbUrl = "";
	public boolean isAd = false;

	public PageStruct() {
	}

	public PageStruct(String url, String tmbUrl) {
		this.url = url;
		this.tmbUrl = tmbUrl;
	}
	
	public PageStruct(String title, String url, String description) {
		this.title = title;
		this.url = url;
		this.description = description;
	}

	@Override
	public String toString() {
		// Title, url and description go on three lines, and a null title prints as "null".
		return new StringBuilder(String.valueOf(title)).append("\n").append(url).append("\n").append(description)
				.toString();
	}
}
