/*
 * Adapts RequestManager's content-list callback to the activity's four-argument onResult.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.ArrayList;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.control.RequestManager;

/**
 * Passes content-list callbacks unchanged to owner.self, which must be a BaseConnectActivity.
 */
class ContentListForwarder implements RequestManager.OnContentListListener {
    final BaseConnectActivity owner;

    ContentListForwarder(BaseConnectActivity owner) {
        this.owner = owner;
    }

    /**
     * The cast throws ClassCastException if self holds anything other than a BaseConnectActivity;
     * no status is checked here, so errors and results reach onResult alike.
     */
    @Override
    public void onContentList(int status, String errorCode, String errorStr, ArrayList<DeviceRecord> contentList) {
        ((BaseConnectActivity) owner.self).onResult(status, errorCode, errorStr, contentList);
    }
}
