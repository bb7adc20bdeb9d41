/*
 * Declares an annotation for method parameters and fields, kept at runtime, whose two members both
 * have defaults, so a bare use with no arguments is valid.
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
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface Param {
    boolean needConvert() default false;
    String value() default "";
}
