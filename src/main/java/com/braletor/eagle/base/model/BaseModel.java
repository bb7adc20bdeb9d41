package com.braletor.eagle.base.model;

import java.io.Serializable;

/**
 * Base of the Gson beans and params. Serializable, so beans can travel in intents and bundles.
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseModel() {
    }
}
