/*
 * Request body for checkOutOrder, filled from an OrderDetailModel: the order number as orderId,
 * the org, and the first bill's unitId when bills exist.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.eagle.base.model.BaseModel;

public class CheckOutParam extends BaseModel {

    public String orderId;
    public String orgId;
    public String unitId;

    public CheckOutParam(OrderDetailModel model) {
        orderId = model.getOrderNo();
        orgId = model.getOrgId();

        if (model.getBillModels() != null && model.getBillModels().size() > 0) {
            this.unitId = model.getBillModels().get(0).unitId;
        }

    }
}
