package com.braletor.blockchains.bclwallet.views.widget.pickerview.listener;

/**
 * Told the adapter position that has become the selected (centred) item.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
