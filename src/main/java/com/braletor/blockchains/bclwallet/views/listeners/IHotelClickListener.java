/*
 * Callbacks for a tap on a HotelInfo item or on its share, like or position element, each
 * receiving the item's index and data.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

import com.braletor.blockchains.bclwallet.model.HotelInfo;

public interface IHotelClickListener {

    void onItemClick(int position, HotelInfo roomInfo);

    void onItemShareClick(int position, HotelInfo roomInfo);

    void onItemLikeClick(int position, HotelInfo roomInfo);

    void onItemPositionClick(int position, HotelInfo roomInfo);
    
}
