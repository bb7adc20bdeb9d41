/*
 * Body for tokenBindWalletAddress: push tokens in one string, a list of wallet addresses, the
 * platform, the push type and the action.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

import java.util.List;

public class PTokenParam extends BaseModel {

    public String os;//IOS、Android
    public String pushType;
    public String ptokens;
    public List<String> walletaddress;
    public String eid;
    public String action;//POST、DELETE，post用于新增id、删除和钱包绑定关系，delete用于去掉id、钱包绑定关系。
}
