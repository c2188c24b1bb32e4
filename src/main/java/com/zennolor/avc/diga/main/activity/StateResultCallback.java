package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.control.RequestManager;

class StateResultCallback implements RequestManager.OnDetailListener {
    final BaseConnectActivity owner;

    StateResultCallback(BaseConnectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDetail(int status, String detail) {
        // Status 1 stores the detail and marks OK; status 2 or 3 marks ERROR. Any other status
        // leaves lastResult as it was, and finishConnect runs in every case.
        if (status == 1) {
            owner.errorDetail = detail;
            owner.lastResult = BaseConnectActivity.ExecutionState.OK;
        } else if ((status == 2) || (status == 3)) {
            owner.lastResult = BaseConnectActivity.ExecutionState.ERROR;
        }
        owner.finishConnect();
    }
}
