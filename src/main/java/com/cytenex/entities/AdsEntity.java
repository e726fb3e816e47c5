/*
 * Holds one ad's page and url, and maps ads JSON to them through AdsResponse.
 */
package com.cytenex.entities;

import java.util.HashMap;

public class AdsEntity {

	public int page;
	public String url;

	/**
	 * Returns null when parsing yields no response object.
	 */
	public static HashMap<Integer, AdsEntity> getEntity(String json){

		AdsResponse responseEntity = new AdsResponse().fromJson(json);
		if(responseEntity == null){
			return null;
		}
		return responseEntity.getEntities();
	}

	@Override
	public String toString() {

		String ret = "";

		ret+="page : "+page;
		if(url!=null){
			ret+=", url : "+url;
		}

		return ret;
	}

}
