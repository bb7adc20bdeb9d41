/*
 * Contract for a named holder whose name is a String and whose value is an untyped Object.
 */
package com.braletor.eagle.base.core;

public interface ValueHolder {

    String getName();

    void setName(String name);

    void setValue(Object value);

    Object getValue();
}
