/*
 * Suggests provinces from the list given at construction, keeping each province whose name
 * contains the typed text, ignoring case. The Filter runs autocomplete, and publishResults
 * installs the matches as resultList, which getCount, getItem and getProvinceItem read.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AutoCompleteProvinceAdapter extends ArrayAdapter<String> implements Filterable {
	private ArrayList<ProvinceItem> resultList;
	private String LOG_TAG = "ExampleApp";
	private ArrayList<ProvinceItem> provinceItems;
	public AutoCompleteProvinceAdapter(Context context, int textViewResourceId, ArrayList<ProvinceItem> provinceItems) {
		super(context, textViewResourceId);
		this.provinceItems = provinceItems;
	}

	@Override
	public int getCount() {
		// Created lazily so the count is 0 before the first results arrive and after a null
		// constraint clears the list.
		if (resultList == null) {
			resultList = new ArrayList<ProvinceItem>();
		}
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index).getProvince_name();
	}


	public ProvinceItem getProvinceItem(int index) {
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
				// A null constraint yields no values and a count of 0, so publishResults
				// invalidates the view.
				if (constraint != null) {
					// Retrieve the autocomplete results.
					ArrayList<ProvinceItem> found = autocomplete(constraint.toString());

					// Assign the data to the FilterResults
					filterResults.values = found;
					filterResults.count = found.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// The list is swapped here, on the UI thread that reads it, with the change notice.
				resultList = (ArrayList<ProvinceItem>) results.values;
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private ArrayList<ProvinceItem> autocomplete(String input) {

		ArrayList<ProvinceItem> resultList = new ArrayList<>();
		// Scans the list in order; an empty input matches every province, and a null province name
		// throws.
		for (int i = 0; i < this.provinceItems.size(); i++) {
			if (this.provinceItems.get(i).getProvince_name().toLowerCase().contains(input.toLowerCase())) {
				resultList.add(this.provinceItems.get(i));
			}
		}
		return resultList;
	}
}
