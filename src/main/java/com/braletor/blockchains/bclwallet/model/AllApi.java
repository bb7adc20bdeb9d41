/*
 * Holds a contract address and the browser, BCL node, ETH node and wallet API URLs in one value
 * object, set and read through plain accessors. Equality and hashing read the same three fields,
 * so two instances that differ only in BCLNodeUrl or WalletApiUrl are equal and hash alike, which
 * keeps the pair consistent for hash-based collections.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.eagle.base.model.BaseModel;

/**
 * Url Address
 */
public class AllApi extends BaseModel {


    private String ContractAddress;          //合约地址

    private String BclBrowserUrl;            //BCL区块链浏览器地址

    private String BCLNodeUrl;               //BCL节点地址

    private String EthNodeUrl;               //ETH节点地址
    private String WalletApiUrl;             //钱包接口地址

    public String getContractAddress() {
        return ContractAddress;
    }

    public void setContractAddress(String contractAddress) {
        ContractAddress = contractAddress;
    }

    public String getBclBrowserUrl() {
        return BclBrowserUrl;
    }

    public void setBclBrowserUrl(String bclBrowserUrl) {
        BclBrowserUrl = bclBrowserUrl;
    }

    public String getBCLNodeUrl() {
        return BCLNodeUrl;
    }

    public void setBCLNodeUrl(String BCLNodeUrl) {
        this.BCLNodeUrl = BCLNodeUrl;
    }

    public String getEthNodeUrl() {
        return EthNodeUrl;
    }

    public void setEthNodeUrl(String ethNodeUrl) {
        EthNodeUrl = ethNodeUrl;
    }

    public String getWalletApiUrl() {
        return WalletApiUrl;
    }

    public void setWalletApiUrl(String walletApiUrl) {
        WalletApiUrl = walletApiUrl;
    }

    /**
     * Compares BclBrowserUrl, EthNodeUrl and ContractAddress, treating two null values as equal.
     * WalletApiUrl takes no part in the
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test also makes equals(null) return false, and lets a subclass instance
        // compare equal when the three fields match.
        if (o instanceof AllApi) {
            if (same(BclBrowserUrl, ((AllApi) o).getBclBrowserUrl())) {
                if (same(EthNodeUrl, ((AllApi) o).getEthNodeUrl())) {
                    if (same(ContractAddress, ((AllApi) o).getContractAddress())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order equals checks them, with 31 as the multiplier and 0
        // for a null field; with all three null the hash is 0.
        int result = BclBrowserUrl != null ? BclBrowserUrl.hashCode() : 0;
        result = 31 * result + (EthNodeUrl != null ? EthNodeUrl.hashCode() : 0);
        result = 31 * result + (ContractAddress != null ? ContractAddress.hashCode() : 0);
        return result;
    }

    /**
     * Null-safe string comparison: (null, null) is true, (null, "x") is false, and ("x", null)
     * goes to "x".equals(null), which is false.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
