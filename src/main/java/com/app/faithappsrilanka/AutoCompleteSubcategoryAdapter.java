/*
 * Supplies autocomplete suggestions for subcategory names. The caller hands in the full list with
 * setSubCategoryList, and the filter, on its worker thread, keeps the items whose cat_name
 * contains the typed text, ignoring case. publishResults then replaces resultList, which getCount,
 * getItem and getSubCategoryItem all read. Positions therefore refer to the last published
 * matches, not to the full list. setSubCategoryList must be called before any filtering, because
 * autocomplete walks mainArrayList directly.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AutoCompleteSubcategoryAdapter extends ArrayAdapter<String> implements Filterable{

    private String LOG_TAG = "ExampleApp";
    /**
     * Matches from the last filter pass; null until getCount first runs, and null again after a
     * null-constraint publish.
     */
    private ArrayList<SubCategoryItem> resultList;
    private ArrayList<SubCategoryItem> mainArrayList;


    public AutoCompleteSubcategoryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount(){

        // Created lazily so the view sees zero rows before any filter has run, or after a publish
        // left the list null.
        if ( resultList == null ){
            resultList = new ArrayList<SubCategoryItem>();
        }
        return resultList.size();
    }

    @Override
    public String getItem( int position ){
        // Only the name text goes to the dropdown; getSubCategoryItem gives the whole item at the
        // same position.
        return resultList.get(position).getCat_name();
    }

    public void setSubCategoryList(ArrayList<SubCategoryItem> mainArrayList)
    {
        this.mainArrayList=mainArrayList;
    }

    /**
     * Returns the full, unfiltered list.
     */
    public ArrayList<SubCategoryItem> getSubCategoryList()
    {
        return this.mainArrayList;
    }

    public SubCategoryItem getSubCategoryItem(int position)
    {
        SubCategoryItem subCategoryItem=null;

        // Returns null when nothing is published, but a position past the end of a non-empty list
        // still throws.
        if (resultList!=null && resultList.size()>0)
        {
            subCategoryItem=resultList.get(position);
        }
        return subCategoryItem;
    }

    @Override
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint reports zero results and no list, which makes publishResults
                // empty the list and invalidate the view.
                if ( constraint != null ){
                    ArrayList<SubCategoryItem> found = autocomplete(constraint.toString());
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is swapped here, on the UI thread that reads it, with the change notice.
                resultList = (ArrayList<SubCategoryItem>) results.values;
                if ( results != null && results.count > 0 ){
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }


    /**
     * Case-insensitive substring match kept in list order, e.g. "bud" matches "Buddhist Temples";
     * an empty text matches every item, since contains("") is true.
     */
    private ArrayList<SubCategoryItem> autocomplete( String text ){

        ArrayList<SubCategoryItem> arrayList = new ArrayList<SubCategoryItem>();

        for (int i=0;i<mainArrayList.size();i++)
        {
            if (mainArrayList.get(i).getCat_name().toLowerCase().contains(text.toLowerCase()))
            {
                arrayList.add(mainArrayList.get(i));
            }
        }

        return arrayList;
    }
}
