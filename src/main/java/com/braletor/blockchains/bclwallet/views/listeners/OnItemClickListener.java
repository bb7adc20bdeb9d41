/*
 * Base generic callback passing a clicked item's index and value; three other listeners in this
 * package extend it.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T t);
}
