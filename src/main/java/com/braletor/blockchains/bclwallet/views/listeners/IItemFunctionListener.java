/*
 * Extends OnItemClickListener with onFunctionClick, which also passes an id telling which control
 * inside the item fired.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

public interface IItemFunctionListener<T> extends OnItemClickListener<T> {

    void onFunctionClick(int position, int id, T t);

}
