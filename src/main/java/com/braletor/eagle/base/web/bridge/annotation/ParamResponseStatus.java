/*
 * Declares a runtime-retained annotation for method parameters whose one string member has no
 * default, so each annotated parameter must give a value.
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
public @interface ParamResponseStatus {
    /**
     * responseStatus code
     */
    String value();
}
