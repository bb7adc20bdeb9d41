package com.braletor.tools.webthreej.entity;

import com.braletor.eagle.base.model.BaseModel;

/**
 * One wallet of the list: its name, its 0x-prefixed address, the name of its keystore file under
 * BlockChainWalletConstants.KEYSTORE_PATH, the mnemonic words until they are backed up (null after)
 * and its type (BlockChainWalletConstants.WALLET_TYPE_*; any other value is an imported wallet).
 * Stored with Gson and handed between screens as a Serializable extra.
 */
public class WalletModel extends BaseModel {
    private String walletName;
    private String address;
    private String fileName;
    private String mnemonics;
    private String type;

    public WalletModel(String walletName, String address, String fileName, String mnemonics, String type) {
        this.walletName = walletName;
        this.address = address;
        this.fileName = fileName;
        this.mnemonics = mnemonics;
        this.type = type;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public String getAddress() {
        return address;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMnemonics() {
        return mnemonics;
    }

    public void setMnemonics(String mnemonics) {
        this.mnemonics = mnemonics;
    }

    public String getType() {
        return type;
    }
}
