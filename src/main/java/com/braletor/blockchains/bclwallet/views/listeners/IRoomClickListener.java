/*
 * Callbacks for a tap on a HotelRoomInfo item or on its like or position element, each with the
 * item's index.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;

public interface IRoomClickListener {

    void onItemClick(int position, HotelRoomInfo roomInfo);
    
    void onItemLikeClick(int position, HotelRoomInfo roomInfo);
    
    void onItemPositionClick(int position, HotelRoomInfo roomInfo);
}
