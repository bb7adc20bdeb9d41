/*
 * Holds dev, product and env strings for the web app. Nothing here picks one value based on env.
 */
package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

public class WebappBean extends BaseModel {
    private String dev;
    private String env;
    private String product;

    public String getDev() {
        return dev;
    }

    public String getEnv() {
        return env;
    }

    public String getProduct() {
        return product;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
