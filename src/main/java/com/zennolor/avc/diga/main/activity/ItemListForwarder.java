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

    @Override
    public void onItemList(int arg0, String arg1, String arg2, ArrayList<DeviceRecord> arg3, String arg4) {
        ((BaseConnectActivity) owner.self).onResult(arg0, arg1, arg2, arg3, arg4);
    }
}
