/*
 * Closes the owner's wait dialog after a connection attempt, then shows the connect step on
 * success or the error step on failure; objectSeq is ignored.
 */
package com.zennolor.avc.diga.main.activity;

class P2PCheckResultListener implements BaseConnectActivity.ConnectListener {

    P2PCheckActivity owner;

    P2PCheckResultListener(P2PCheckActivity activity) {
        owner = activity;
    }

    @Override
    public void onResult(boolean result, String objectSeq) {
        owner.waitDialog.dismiss();
        if ( result ) {
            owner.showConnectStep();
        } else {
            owner.showErrorStep();
        }
    }
}
