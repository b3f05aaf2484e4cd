/*
 * Caches the image, title and price views that RecyclerViewAdapterAds fills. The whole row is
 * routed to this holder's onClick, whose body is empty, so taps only act through the image
 * listener the adapter sets.
 */
package com.app.faithappsrilanka;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView img_pager;
    public TextView txtTitle, txtSellingPrice;

    public RecyclerViewHolders(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        img_pager = (ImageView) itemView.findViewById(R.id.img_pager);
        txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        txtSellingPrice = (TextView) itemView.findViewById(R.id.txtSellingPrice);

    }

    @Override
    public void onClick(View view) {

    }
}
