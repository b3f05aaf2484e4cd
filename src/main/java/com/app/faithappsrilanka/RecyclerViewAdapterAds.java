/*
 * Binds PlaceItem entries into cards showing an icon, a name and one detail value. The detail
 * value comes from the item's short description and is chosen by the form linked to the item's
 * subcategory. Tapping the image opens PlaceDetailActivity with the item as a Serializable extra.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerViewAdapterAds extends RecyclerView.Adapter<RecyclerViewHolders> {

    private List<PlaceItem> itemList;

    private Context context;

    public RecyclerViewAdapterAds(Context context, List<PlaceItem> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_layout, null);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, final int position) {
        Picasso.with(context)
                .load(itemList.get(position).getPlace_icon())
                .into(holder.img_pager);

        holder.txtTitle.setText(itemList.get(position).getPlace_name());
        // Selecting the TextView lets a marquee ellipsize scroll the text, if the layout sets one.
        holder.txtTitle.setSelected(true);

        holder.img_pager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PlaceDetailActivity.class);
                intent.putExtra("place", itemList.get(position));
                context.startActivity(intent);

            }
        });

        try {
            int subCatId = 0;
            SubCategoryItem subCategoryItem = null;
            // subCatId stays 0 when the subcategory id is null or empty, or when the subcategory's
            // left and right are both 0. A zero subCatId means "Not Available".
            if (itemList.get(position).getSubcat_id() != null && !itemList.get(position).getSubcat_id().equalsIgnoreCase("")) {
                subCatId = Integer.valueOf(itemList.get(position).getSubcat_id());
                subCategoryItem = PrefUtils.getSubCategoryById(subCatId);
                subCatId = subCategoryItem.getLeft() == 0 && subCategoryItem.getRight() == 0 ? 0 : subCatId;
            }

            if (subCatId != 0) {
                // The subcategory's right value is used as the id of the form field to show.
                int formID = subCategoryItem.getRight();
                InputFormField inputFormField = PrefUtils.getFormDataById(formID);

                String shortDesc = itemList.get(position).getShort_description();
                // The description is ";"-separated "fieldId:value" pairs. Example: "3:1500;7:Red"
                // with a form id of 7 gives "Red", shown as "<field name> : Red". If several pairs
                // match, the last one wins.
                String[] splitShortDesc = shortDesc.split(";");
                String shortValue = "";
                if (splitShortDesc != null && splitShortDesc.length > 0) {
                    for (int i = 0; i < splitShortDesc.length; i++) {
                        String[] actualData = splitShortDesc[i].split(":");
                        if (actualData.length > 0 && actualData.length == 2) {
                            if (Integer.valueOf(actualData[0]) == inputFormField.getId()) {
                                shortValue = actualData[1];
                            }
                        }
                    }
                }

                if (shortValue != null && !shortValue.equals("")) {
                    holder.txtSellingPrice.setText(inputFormField.getName() + " : " + shortValue);
                } else {
                    holder.txtSellingPrice.setText("Not Available");
                }
            } else {
                holder.txtSellingPrice.setText("Not Available");
            }
        } catch (Exception e) {
            holder.txtSellingPrice.setText("Not Available");
        }
        holder.txtSellingPrice.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
