/*
 * Suggests districts from the list given at construction, keeping each district whose name
 * contains the typed text, ignoring case. The Filter runs autocomplete, and publishResults
 * installs the matches as resultList, which getCount, getItem and getDistricItem read.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AutoCompleteDistricAdapter extends ArrayAdapter<String> implements Filterable {
	private ArrayList<DistricItem> resultList;
	private String LOG_TAG = "ExampleApp";
	private ArrayList<DistricItem> districtItems;
	public AutoCompleteDistricAdapter(Context context, int textViewResourceId, ArrayList<DistricItem> districtItems) {
		super(context, textViewResourceId);
		this.districtItems = districtItems;
	}

	@Override
	public int getCount() {
		if (resultList == null) {
			resultList = new ArrayList<DistricItem>();
		}
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index).getDistrict_name();
	}


	public DistricItem getDistricItem(int index) {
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
				// A null constraint leaves values null and count 0, so publishResults sets
				// resultList to null and getCount later swaps in an empty list.
				if (constraint != null) {
					// Retrieve the autocomplete results.
					ArrayList<DistricItem> found = autocomplete(constraint.toString());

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
				resultList = (ArrayList<DistricItem>) results.values;
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private ArrayList<DistricItem> autocomplete(String input) {

		ArrayList<DistricItem> resultList = new ArrayList<>();
		// Example: "col" matches "Colombo" because both sides are lowercased; an empty input
		// matches every district. Matches keep the order of the given list.
		for (int i = 0; i < this.districtItems.size(); i++) {
			if (this.districtItems.get(i).getDistrict_name().toLowerCase().contains(input.toLowerCase())) {
				resultList.add(this.districtItems.get(i));
			}
		}
		return resultList;
	}
}
