/*
 * Feeds a list of PlaceItems to a RecyclerView, inflating place_bycat_list_item for each new row
 * and letting AdsItemViewHolder fill it from the item at the bound position. The list is held by
 * reference, not copied.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdsRecyclerViewAdapter extends RecyclerView.Adapter<AdsItemViewHolder> {

	private Context context;
	private List<PlaceItem> itemList;

	public AdsRecyclerViewAdapter(Context context, List<PlaceItem> itemList) {
		this.itemList = itemList;
		this.context = context;
	}


	@Override
	public AdsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating without a parent drops the layout parameters set on the layout's root.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_bycat_list_item, null);
		return new AdsItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AdsItemViewHolder holder, int position) {
		PlaceItem ads = itemList.get(position);
		holder.bindViewHolder(ads);
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}
}
