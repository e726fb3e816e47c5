/*
 * Pairs a result url with its thumbnail url, as JSON replies give them.
 */
package com.cytenex.structs;

public class IVStruct {

	public String url;
	public String tmbUrl;
	
	public IVStruct (String url, String tmbUrl) {
		this.url = url;
		this.tmbUrl = tmbUrl;
	}
}
