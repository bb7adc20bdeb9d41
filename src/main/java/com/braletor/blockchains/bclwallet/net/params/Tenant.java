/*
 * One guest in a check-in request; the constructor starts imgList with exactly one URL, which may
 * itself be null.
 */
package com.braletor.blockchains.bclwallet.net.params;

import java.util.ArrayList;
import java.util.List;

public class Tenant  {

    protected String tenantName;
    protected List<String> imgList;

    public Tenant(String tenantName, String imgUrl) {
        this.tenantName = tenantName;
        this.imgList = new ArrayList<>();
        this.imgList.add(imgUrl);
    }

}
