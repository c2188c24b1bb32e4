/*
 * Delivers each queued CallbackManager event to listeners in registration order, stopping at the
 * first that returns true.
 */
package com.zennolor.avc.diga.main.jni;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.main.connection.IntHolder;

class CallbackHandler extends Handler {
	final CallbackManager manager;

	CallbackHandler(CallbackManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {

		CallbackManager.CallbackMessage cbMsg = (CallbackManager.CallbackMessage) msg.obj;
		int eventType = cbMsg.eventId;
		IntHolder payload = cbMsg.payload;

		// A listener that adds or removes listeners inside its callback makes this loop throw
		// ConcurrentModificationException.
		for (CallbackManager.CallbackListener callbackListener : manager.mCallbackListener) {
			if (callbackListener.onDLNACmdCallback(eventType, payload)){
				// 結果をコールバックに通知した場合、以降のコールバック通知をしない
				return;
			}
		}
	}
}
