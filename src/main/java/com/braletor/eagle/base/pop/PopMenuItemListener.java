package com.braletor.eagle.base.pop;

/**
 * Called when a PopMenu item is tapped; position is the item's index in the order it was added.
 */
public interface PopMenuItemListener {
    void onItemClick(PopMenu popMenu, int position);
}
