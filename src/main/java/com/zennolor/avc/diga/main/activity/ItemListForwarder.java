/*
 * Adapts RequestManager's item-list callback to the activity's five-argument onResult, carrying
 * the expiry date along with the list.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.ArrayList;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.control.RequestManager;

/**
 * Passes item-list callbacks unchanged to owner.self, which must be a BaseConnectActivity.
 */
class ItemListForwarder implements RequestManager.OnItemListListener {
    final BaseConnectActivity owner;

    ItemListForwarder(BaseConnectActivity owner) {
        this.owner = owner;
    }

    /**
     * The cast throws ClassCastException if self is not a BaseConnectActivity; no status is
     * checked here, so errors and successes reach onResult alike.
     */
    @Override
    public void onItemList(int status, String errorCode, String errorStr, ArrayList<DeviceRecord> itemList, String expireDate) {
        ((BaseConnectActivity) owner.self).onResult(status, errorCode, errorStr, itemList, expireDate);
    }
}
