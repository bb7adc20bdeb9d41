/*
 * Contact details for one guest, plus the guest total for the booking.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import java.io.Serializable;

public class GuestInfo implements Serializable{
    public String guestName;
    public String email;
    public String phone;
    public String gender;
    public String address;
    public int guestTotalCount;//总的宾客人数
}
