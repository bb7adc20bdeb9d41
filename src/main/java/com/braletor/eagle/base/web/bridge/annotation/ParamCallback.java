/*
 * Declares a marker annotation for method parameters with no members, kept at runtime so a
 * method's parameter annotations can be inspected by reflection.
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
@Target(ElementType.PARAMETER)
public @interface ParamCallback {
}
