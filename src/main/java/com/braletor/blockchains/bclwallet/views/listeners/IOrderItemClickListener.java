/*
 * Callbacks for a StayListModel item: a tap on the item itself or on its create-invoice, pay or
 * more action, each with the item's index.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

import com.braletor.blockchains.bclwallet.model.StayListModel;

public interface IOrderItemClickListener {

    void onItemClick(int position, StayListModel stayModel);

    void onItemCreateInvoiceClick(int position, StayListModel stayModel);

    void onItemPayClick(int position, StayListModel stayModel);

    void onItemMoreClick(int position, StayListModel stayModel);
    
}
