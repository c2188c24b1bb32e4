package com.zennolor.avc.diga.main.activity;

class P2PCheckResultListener implements BaseConnectActivity.ConnectListener {

    P2PCheckActivity object;

    P2PCheckResultListener(P2PCheckActivity activity) {
        object = activity;
    }

    @Override
    public void onResult(boolean result, String objectSeq) {
        // The wait dialog is closed on both outcomes before either step is shown. objectSeq is
        // ignored.
        object.waitDialog.dismiss();
        if ( result ) {
            object.showConnectStep();
        } else {
            object.showErrorStep();
        }
    }
}
