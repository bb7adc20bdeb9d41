/*
 * Request body for checkInOrder and getAvailableOrderUnitType. The two-argument constructor copies
 * the order number and org from an OrderDetailModel, takes the unit from its first bill, and turns
 * each uploaded image result into one Tenant.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.newmodels.UploadImageResult;
import com.braletor.eagle.base.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CheckInParam extends BaseModel {

    public String orgId;
    public String orderId;
    public String unitId;
    public String unitTypeId;
    private List<Tenant> tenantList;

    public CheckInParam() {
    }

    public CheckInParam(OrderDetailModel orderModel, List<UploadImageResult> resultList) {

        this.orderId = orderModel.getOrderNo();
        this.orgId = orderModel.getOrgId();

        // Only the first bill's unitId is used; with a null or empty bill list, unitId stays null.
        if (orderModel.getBillModels() != null && orderModel.getBillModels().size() > 0) {
            this.unitId = orderModel.getBillModels().get(0).unitId;
        }

        // tenantList stays null unless resultList has entries; for example, two results give two
        // tenants, each holding one image URL.
        if (resultList != null && !resultList.isEmpty()) {

            tenantList = new ArrayList<>();

            for (int i = 0; i < resultList.size(); i++) {

                Tenant tenant = new Tenant(resultList.get(i).targetName, resultList.get(i).imgUrl);

                tenantList.add(tenant);
            }
        }

    }


}
