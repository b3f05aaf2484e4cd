/*
 * Binds one sub-category row, a name label and a checkbox, and sends taps and long presses on the
 * whole row to the supplied ClickListener as onItemClicked with the row's adapter position.
 */
package com.app.faithappsrilanka;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SubCategoryRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView txtCategoryName;
    private ClickListener listener;
    public CheckBox chkSelecttion;

    public SubCategoryRecyclerViewHolder(ClickListener clickListener, View itemView) {
        super(itemView);
        listener = clickListener;


        txtCategoryName = itemView.findViewById(R.id.txtCategoryName);
        chkSelecttion = itemView.findViewById(R.id.chkSelecttion);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener may be null, in which case clicks are ignored. getAdapterPosition can
        // return RecyclerView.NO_POSITION (-1) while the row is being removed or rebound.
        if (listener != null)
            listener.onItemClicked(getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {

        if (listener != null)
            listener.onItemClicked(getAdapterPosition());
        // Consumed, so the release that ends the long press is not also taken as a click.
        return true;
    }
}
