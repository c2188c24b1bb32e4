/*
 * Receives a network check's result message on this handler's thread. It updates the owning
 * NetworkCheckManager's connected, expiry and checking fields, and forwards a copy of the message
 * to the owner's callback.
 */
package com.zennolor.avc.diga.main.netcheck;

import android.os.Handler;
import android.os.Message;

class CheckResultHandler extends Handler {
    final NetworkCheckManager owner;

    CheckResultHandler(NetworkCheckManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 1 falls through into default, so a success both sets the expiry and is forwarded.
        // Code 3 does nothing, so a cancelled run neither clears checking nor reaches the
        // callback.
        switch (msg.what) {
            case 1:
                owner.connected = true;
                // 3時間有効
                owner.expiryTime = System.currentTimeMillis() + 180 * 60 * 1000;
                // fall through
            default:
                owner.checking = false;
                if (owner.callback != null) {
                    // A copy is sent because the looper recycles msg once handleMessage returns.
                    Message m = Message.obtain();
                    m.copyFrom(msg);
                    owner.callback.sendMessage(m);
                }
                break;
            case 3:
                break;
        }
    }
}
