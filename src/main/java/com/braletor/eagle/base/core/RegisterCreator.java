/*
 * Single-method contract whose createRegister takes no arguments and returns nothing.
 */
package com.braletor.eagle.base.core;

public interface RegisterCreator {

    void createRegister();

}
