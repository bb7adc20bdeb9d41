/*
 * Declares a runtime-retained method annotation whose single string value has no default, so every
 * use of it must supply one.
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
public @interface JavaInterface4JS {
    String value();
}
