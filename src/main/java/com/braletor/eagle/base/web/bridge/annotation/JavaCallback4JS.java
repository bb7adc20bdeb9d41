/*
 * Declares a marker annotation for methods with no members, kept at runtime so code can find
 * marked methods by reflection.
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
public @interface JavaCallback4JS {
}
