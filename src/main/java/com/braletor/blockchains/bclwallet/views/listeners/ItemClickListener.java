/*
 * Extends OnItemClickListener with a long-press callback carrying the same index and item.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

public interface ItemClickListener<T> extends OnItemClickListener<T> {

    void onItemLongClick(int position, T t);
}
