/*
 * Single callback delivering the index and UnitProduct of a product that was picked.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;

public interface ISelectProductListener {

    void onProductSelected(int position, UnitProduct unitProduct);
    
}
