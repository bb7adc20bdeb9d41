/*
 * Body for getUnitPin, naming the unit and the order as string ids.
 */
package com.braletor.blockchains.bclwallet.net.params;

//getUnitPin入参
public class UnitParam {

    public String unitId;
    public String orderId;

}
