/*
 * Request holder of public fields for a transfer query: contract and account addresses, network,
 * paging, topid and nonce.
 */
package com.braletor.blockchains.bclwallet.net.request;

public class TransferParams {
    public String contractAddr;
    public Integer network;
    public String addr;
    public String from;
    public Integer pageSize;
    public Integer pageNo;
    public String topid;
    public String nonce;
}
