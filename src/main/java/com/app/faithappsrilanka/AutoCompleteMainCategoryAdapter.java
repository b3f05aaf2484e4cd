/*
 * Suggests main categories from the shared PrefUtils.MAINCATEGORY list, keeping each category
 * whose name contains the typed text, ignoring case. The list is read at every filtering pass, so
 * the suggestions reflect its contents at that moment. publishResults installs the matches as
 * resultList for getCount, getItem and getMainCategory.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AutoCompleteMainCategoryAdapter extends ArrayAdapter<String> implements Filterable {
	private ArrayList<CategoryItem> resultList;
	private String LOG_TAG = "ExampleApp";

	public AutoCompleteMainCategoryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		if (resultList == null) {
			resultList = new ArrayList<CategoryItem>();
		}
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index).getCat_name();
	}


	public CategoryItem getMainCategory(int index) {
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
					ArrayList<CategoryItem> found = autocomplete(constraint.toString());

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
				resultList = (ArrayList<CategoryItem>) results.values;
				// A null constraint leaves values null, so resultList becomes null until getCount
				// replaces it with an empty list.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private ArrayList<CategoryItem> autocomplete(String input) {

		ArrayList<CategoryItem> resultList = new ArrayList<>();
		// An empty input matches every category, since any name contains the empty string.
		for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
			if (PrefUtils.MAINCATEGORY.get(i).getCat_name().toLowerCase().contains(input.toLowerCase())) {
				resultList.add(PrefUtils.MAINCATEGORY.get(i));
			}
		}

		return resultList;

	}
}
