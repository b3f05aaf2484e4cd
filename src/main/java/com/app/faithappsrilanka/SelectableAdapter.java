/*
 * RecyclerView adapter base that remembers which positions are selected.
 */
package com.app.faithappsrilanka;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Only selected positions are stored; deselecting deletes the key instead of storing false, so
     * size() is the selected count. Keys are plain positions and do not shift when items are
     * inserted or removed.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Selected positions in ascending order.
     */
    public List<Integer> getSelectedItems() {
        // Keys are kept sorted, so reading keyAt from 0 upward gives the order: toggling 5 and
        // then 2 yields [2, 5].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
