package com.braletor.blockchains.bclwallet.model;

import com.braletor.eagle.base.model.BaseModel;

/**
 * One wallet address of the user, as walletapi/getWalletAddress lists them.
 */
public class AddressModel extends BaseModel {

    public String address;
    public String name;
}
