/*
 * Serializable wrapper around a string-keyed map of parameters. Java serialization of it succeeds
 * only when the map and every value are themselves serializable.
 */
package com.braletor.eagle.base.core;

import java.io.Serializable;
import java.util.Map;

public class ParamHolder implements Serializable{

    private Map<String,Object> params;

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }


}
