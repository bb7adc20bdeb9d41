/*
 * Declares a method annotation that is kept at runtime so reflection can read it, and that carries
 * one required string value.
 */
package com.braletor.eagle.base.web.bridge.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InvokeJSInterface {
    String value();
}
