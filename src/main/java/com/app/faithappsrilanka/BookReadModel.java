/*
 * Holds one book category parsed from a JSON object string: its id, faith_library name and image
 * URL. It implements Serializable so it can travel as an intent extra, as BookReadFragment does.
 */
package com.app.faithappsrilanka;

import java.io.Serializable;

import org.json.JSONObject;

public class BookReadModel implements Serializable{

	private int id;
	private String faith_library;
	private String image;
	
	public BookReadModel(String json)
	{
		// Missing keys give 0 or ""; unparsable JSON is printed, and the fields stay at 0 and
		// null.
		try {
			JSONObject jobj=new JSONObject(json);
			
			setId(jobj.optInt("id"));
			setFaith_library(jobj.optString("faith_library"));
			setImage(jobj.optString("image"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getFaith_library() {
		return faith_library;
	}
	public void setFaith_library(String faith_library) {
		this.faith_library = faith_library;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
}
