/*
 * When the request finishes, a response state of 1 moves the owner on to its port check, and any
 * other state resumes execution instead.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.control.RequestManager;

class PlaybackStateCallback implements RequestManager.OnFinishListener {

    P2PCheckExecFragment owner;

    PlaybackStateCallback(P2PCheckExecFragment a) {
        owner = a;
    }

    @Override
    public void onFinish(int responseState) {
        if ( responseState == 1 ) {
            owner.startPortCheck();
        } else {
            owner.resumeExecution();
        }
    }
}
