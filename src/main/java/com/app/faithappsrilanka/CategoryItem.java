/*
 * Holds one main category with getters and setters for each field. An instance is built either
 * from explicit values or by parsing a JSON object string. It implements Serializable, so
 * instances can be passed as intent extras.
 */
package com.app.faithappsrilanka;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem implements Serializable{

	private int maincat_id;
	private String cat_name;
	private String cat_icon;
	private String create_at;
	private String update_at;
	/**
	 * Kept as text, because optString turns whatever value the key holds into a string.
	 */
	private String most_populars;
	private String cat_type;

	/**
	 * cat_type has no parameter here, so it stays null for items built this way.
	 */
	public CategoryItem(int maincat_id, String cat_name, String cat_icon, String create_at, String update_at, String most_populars) {
		this.maincat_id = maincat_id;
		this.cat_name = cat_name;
		this.cat_icon = cat_icon;
		this.create_at = create_at;
		this.update_at = update_at;
		this.most_populars = most_populars;
	}

	public CategoryItem(String json)
	{
		// Missing keys give 0 or "".
		try
		{
			JSONObject jobj=new JSONObject(json);
			setMaincat_id(jobj.optInt("maincat_id"));
			setCat_name(jobj.optString("cat_name"));
			setCat_icon(jobj.optString("cat_icon"));
			setCreate_at(jobj.optString("create_at"));
			setUpdate_at(jobj.optString("update_at"));
			setMost_populars(jobj.optString("most_populars"));
			setCat_type(jobj.optString("cat_type"));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public int getMaincat_id() {
		return maincat_id;
	}

	public void setMaincat_id(int maincat_id)
	{
		this.maincat_id = maincat_id;
	}

	public String getCat_name()
	{
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getCat_icon()
	{
		return cat_icon;
	}

	public void setCat_icon(String cat_icon) {
		this.cat_icon = cat_icon;
	}

	public String getCreate_at()
	{
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getUpdate_at()
	{
		return update_at;
	}

	public void setUpdate_at(String update_at) {
		this.update_at = update_at;
	}

	public String getMost_populars()
	{
		return most_populars;
	}

	public void setMost_populars(String most_populars) {
		this.most_populars = most_populars;
	}

	public String getCat_type() {
		return cat_type;
	}

	public void setCat_type(String cat_type) {
		this.cat_type = cat_type;
	}
}
