/*
 * Public request fields carrying an id plus page number and page size.
 */
package com.braletor.blockchains.bclwallet.net.request;

public class DiscoverParams {
    public String id;
    public Integer pageNo;
    public Integer pageSize;
}
