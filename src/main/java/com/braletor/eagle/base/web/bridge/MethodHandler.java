/*
 * Binds a target object, a reflective Method and its Params so a later request can call that
 * method; the factory builds method-specific Params, and invoke turns the request into argument
 * values before calling.
 */
package com.braletor.eagle.base.web.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodHandler {
    private Params mParams;
    private Object mInstance;
    private Method mMethod ;

    public MethodHandler(Object instance, Method method, Params params){
        mInstance = instance;
        mMethod = method;
        mParams = params;
    }

    /**
     * Returns null when instance or method is null; otherwise params only serves to create the
     * Params for this method.
     */
    public static MethodHandler createMethodHandler(Object instance, Method method, Params params){
        if(instance != null && method != null){
            return new MethodHandler(instance, method, params.createParams(method));
        }
        return null;
    }

    public void invoke(RequestResponseBuilder response){
        if(response != null){
            Object[] paramValues = mParams.convertJson2ParamValues(response);
            try {
                // Access and invocation failures are only printed, so the caller gets no error
                // signal.
                mMethod.invoke(mInstance, paramValues);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }
}
