/*
 * Fixes OnItemClickListener to UnitTypeInfo and adds onPlanClick, which also carries the
 * UnitProduct selected within that unit type.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitTypeInfo;

public interface OnUnitTypeItemClickListener extends OnItemClickListener<UnitTypeInfo> {

    void onPlanClick(int position, UnitTypeInfo unitTypeInfo, UnitProduct unitProductSelected);
    
}
