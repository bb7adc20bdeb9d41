/*
 * Holds the user's identity record with its review status and chain transaction hash. Only status
 * has a setter; the identity fields are read through getters, and txHash is a public field read
 * and written directly.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.eagle.base.model.BaseModel;

/**
 * The user's KYC record (kyc/getKycInfo): the identity fields sent with KycParam, the review
 * status and the hash of the chain transaction that holds it.
 */
public class KYCEntity extends BaseModel {

    private int status;
    public String txHash;
    private String surnam;
    private String name;
    private String gender;
    private String country;
    private String birthday;
    private String zipcode;
    private String telphone;
    private String idtype;
    private String idno;
    private String address;
    private String image;
    private String desc;

    public int getStatus() {
        return status;
    }

    /**
     * The only mutator, so the review state can change on an existing record while the identity
     * fields keep the values the object was built with.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getSurnam() {
        return surnam;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getIdtype() {
        return idtype;
    }

    public String getIdno() {
        return idno;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }
}
