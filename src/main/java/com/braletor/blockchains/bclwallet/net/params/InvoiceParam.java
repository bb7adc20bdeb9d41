/*
 * Body for createInvoice and invoiceDetail, naming the org, order and unit, plus a remark.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

public class InvoiceParam extends BaseModel {

    public String orgId;

    public String orderId;

    public String unitId;

    public String remark;

}
