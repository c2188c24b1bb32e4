/*
 * A StringTask listener bound to its owner activity that declares no methods of its own.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.task.StringTask;

class EmptyActivityCallback implements StringTask.Listener {

    BaseConnectActivity owner;

    EmptyActivityCallback(BaseConnectActivity a) {
        owner = a;
    }
}
