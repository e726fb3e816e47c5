/*
 * Gson target for the ads JSON: its "ads" object becomes a map from integer keys to AdsEntity
 * values.
 */
package com.cytenex.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AdsResponse {

	@SerializedName("ads")
	private HashMap<Integer, AdsEntity> ads;

	public AdsResponse fromJson(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, AdsResponse.class);
	}

	public HashMap<Integer, AdsEntity> getEntities(){
		return ads;
	}
}
