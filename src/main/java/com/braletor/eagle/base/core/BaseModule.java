/*
 * Abstract BaseFragment subtype that adds no members of its own.
 */
package com.braletor.eagle.base.core;

public abstract class BaseModule extends BaseFragment {



}
