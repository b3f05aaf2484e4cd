/*
 * Selectable RecyclerView adapter over the shared PrefUtils.MAINCATEGORY list. Each row shows the
 * category name, an icon and a checkbox, and both a click and a long click toggle that row's
 * selection, kept by SelectableAdapter as positions.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

public class SelectMainCategoryAdapter extends SelectableAdapter<MainCategoryRecyclerViewHolder> implements ClickListener {
    private Context mContext;

    public SelectMainCategoryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public MainCategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_main_cate_item, null);
        return new MainCategoryRecyclerViewHolder(this, menuItemLayoutView);
    }
    @Override
    public void onBindViewHolder(MainCategoryRecyclerViewHolder holder, final int position) {
        holder.txtCategoryName.setText(PrefUtils.MAINCATEGORY.get(position).getCat_name());
        // A non-empty icon URL is loaded with Picasso, scaled to fit; otherwise the launcher icon
        // is set directly and also loaded through Picasso.
        if (PrefUtils.MAINCATEGORY.get(position).getCat_icon() != null && !PrefUtils.MAINCATEGORY.get(position).getCat_icon().equals("")) {
            Picasso.with(mContext).load(PrefUtils.MAINCATEGORY.get(position).getCat_icon()).fit().into(holder.imgMainCategoryIcon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        } else {
            holder.imgMainCategoryIcon.setImageResource(R.mipmap.ic_launcher);
            Picasso.with(mContext).load(R.mipmap.ic_launcher).fit().into(holder.imgMainCategoryIcon);
        }

        // The checkbox is set from the selection state on each bind, so recycled rows show their
        // own state.
        holder.chkSelecttion.setChecked(isSelected(position));
    }

    @Override
    public int getItemCount() {
        // The row count is read from the shared list on every call.
        return PrefUtils.MAINCATEGORY.size();
    }

    @Override
    public void onItemClicked(int position) {
        toggleSelection(position);
    }

    public CategoryItem getItem(int position) {
        return PrefUtils.MAINCATEGORY.get(position);
    }

    @Override
    public boolean onItemLongClicked(int position) {
        // A long click toggles just like a normal click and is consumed, so the release is not
        // also taken as a click.
        toggleSelection(position);
        return true;
    }
}
