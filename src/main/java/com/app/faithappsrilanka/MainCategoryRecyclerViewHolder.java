/*
 * Holds one main-category row (select_main_cate_item): name, icon, checkbox and the sub-category
 * settings icon. A tap on the row goes to the ClickListener's onItemClicked and a long press to
 * its onItemLongClicked, each with the row's adapter position.
 */
package com.app.faithappsrilanka;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class MainCategoryRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView txtCategoryName;
    public ImageView imgMainCategoryIcon;
    public CheckBox chkSelecttion;
    public ImageView imgSettingSubCategory;
    private ClickListener listener;

    public MainCategoryRecyclerViewHolder(ClickListener clickListener, View itemView) {
        super(itemView);
        listener = clickListener;

        txtCategoryName = itemView.findViewById(R.id.txtCategoryName);
        imgMainCategoryIcon = itemView.findViewById(R.id.imgMainCategoryIcon);
        chkSelecttion = itemView.findViewById(R.id.chkSelecttion);
        imgSettingSubCategory = itemView.findViewById(R.id.imgSettingSubCategory);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClicked(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return listener != null && listener.onItemLongClicked(getAdapterPosition());
    }
}
