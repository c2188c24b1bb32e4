/*
 * A message with what 1 carries a Results object, which is applied to the owner fragment; any
 * other what only resumes execution.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.main.p2pchk.msg.Results;

class ResultsHandler extends Handler {

    P2PCheckExecFragment owner;

    ResultsHandler(P2PCheckExecFragment a) {
        owner = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if ( msg.what == 1 ) {
            // obj must be a Results object or null here, or the cast throws.
            Results res = (Results) msg.obj;
            owner.applyResults(res);
        } else {
            owner.resumeExecution();
        }
    }
}
