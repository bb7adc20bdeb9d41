/*
 * Model holding float rate fields named CNY, JPY and USD, plus a currency string.
 */
package com.braletor.tools.webthreej.entity;

import com.braletor.eagle.base.model.BaseModel;

public class ExchangeRate extends BaseModel
{
    public float CNY;
    public float JPY;
    public float USD;
    public String currency;
}
