/*
 * Generic abstract class that declares no members of its own.
 */
package com.braletor.eagle.base.view;

public abstract class BaseViewHolder<T> {

}
