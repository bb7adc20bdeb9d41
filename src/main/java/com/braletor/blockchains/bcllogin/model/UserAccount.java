package com.braletor.blockchains.bcllogin.model;

import com.braletor.eagle.base.model.BaseModel;

/**
 * The signed-in user as the login server sends it (data of user/login, user/register,
 * user/loginVerify) and as it is kept in the preferences and the database: uid, user name (act),
 * name, phone with its calling code (area), email and picture, plus the RSA key pair made on this
 * device (never sent by the server).
 */
public class UserAccount extends BaseModel implements Cloneable {
    private String uid;
    private String act;
    private String name;
    private String phone;
    private String area;
    private String email;
    private String headerpic;
    private String publicKey;
    private String privateKey;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeaderpic() {
        return headerpic;
    }

    public void setHeaderpic(String headerpic) {
        this.headerpic = headerpic;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * A field-by-field copy (all fields are strings), edited by the screens before the server
     * accepts a change.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "UserAccount{uid=" + uid + ", act=" + act + ", phone=" + phone + "}";
    }
}
