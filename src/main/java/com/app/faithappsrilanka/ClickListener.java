/*
 * Callback receiving the position of a clicked or long-clicked item; the long-click method returns
 * a boolean.
 */
package com.app.faithappsrilanka;

public interface ClickListener {
    void onItemClicked(int position);
    boolean onItemLongClicked(int position);
}
