/*
 * Suggests cities for an autocomplete view by asking a remote city list service for names that
 * match the typed text, optionally within a district. The Filter calls autocomplete on a worker
 * thread, which fetches the JSON reply and parses it into CityItems. publishResults then installs
 * them as resultList on the UI thread, where getCount, getItem and getCityItem read it.
 * changeDistrict sets the district for later queries, and -1 sends the district parameter empty.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteCityAdapter extends ArrayAdapter<String> implements Filterable {
	private ArrayList<CityItem> resultList;
	private String LOG_TAG = "ExampleApp";
	private ArrayList<CityItem> provinceItems;
	int district;
	public AutoCompleteCityAdapter(Context context, int textViewResourceId,
								   int district) {
		super(context, textViewResourceId);
		provinceItems = provinceItems;
		this.district=district;
	}

	/**
	 * Takes effect on the next filtering pass; the current suggestions stay until then.
	 */
	public void changeDistrict(int district){
		this.district=district;
	}

	@Override
	public int getCount() {
		// Created lazily so the count is 0 before any results arrive.
		if (resultList == null) {
			resultList = new ArrayList<CityItem>();
		}
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		// The index must be below getCount(); resultList is replaced only on the UI thread, in
		// publishResults.
		return resultList.get(index).getCity_name();
	}


	public CityItem getCityItem(int index) {
		// Returns null only for an empty list; an index past the end still throws.
		if (resultList != null && resultList.size() > 0)
			return resultList.get(index);
		return null;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					// Retrieve the autocomplete results.
					ArrayList<CityItem> cities = autocomplete(constraint.toString());

					// Assign the data to the FilterResults
					filterResults.values = cities;
					filterResults.count = cities.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// With no results, resultList keeps the previous suggestions while the view is
				// told its data is invalid.
				if (results != null && results.count > 0) {
					resultList = (ArrayList<CityItem>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private ArrayList<CityItem> autocomplete(String input) {

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// Example: input "Kan" with district 3 adds keywords=Kan&disrict_id=3, and with
			// district -1 adds keywords=Kan&disrict_id= with no value.
			StringBuilder sb = new StringBuilder("http://www.directory.example/app/service/city_list.php?keywords="+URLEncoder.encode(input, "UTF-8")+"&disrict_id="+(district!=-1?district:""));
			System.out.println(sb.toString());
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads the reply in chunks of up to 1024 characters until the end of the stream,
			// using the platform default charset.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Error processing Places API URL", e);
			return resultList;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error connecting to Places API", e);
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			if (jsonResults.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonResults.toString());
				System.out.println(jsonResults.toString());
				// Only a reply whose "status" is true and whose "data" array is non-empty yields
				// new items; anything else falls through and returns the current list.
				if (jsonObj.optBoolean("status")) {
					JSONArray predsJsonArray = jsonObj.getJSONArray("data");

					// Extract the city items from the results
					if (predsJsonArray != null && predsJsonArray.length() > 0) {
						ArrayList<CityItem> cities = new ArrayList(predsJsonArray.length());
						for (int i = 0; i < predsJsonArray.length(); i++) {
							CityItem data = new CityItem(predsJsonArray.optJSONObject(i).toString());
							cities.add(data);
						}
						return cities;
					}
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}
		return resultList;
	}
}
