/*
 * Callbacks to add a picture to, or delete one from, a PeerInfo item, passing its index, an id and
 * the item.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

import com.braletor.blockchains.bclwallet.model.newmodels.PeerInfo;

public interface IUploadImageClickListener {

    void onItemAddPicClick(int position, int id, PeerInfo peerInfo);

    void onItemDeleteClick(int position, int id, PeerInfo peerInfo);
}
