/*
 * Keeps one process-wide list of event listeners and posts events to them through a Handler.
 * publishCallback wraps the event ID and IntHolder in a CallbackMessage, and CallbackHandler later
 * unwraps it on the handler's thread and walks the list.
 */
package com.zennolor.avc.diga.main.jni;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.main.connection.IntHolder;

import java.util.LinkedList;

public class CallbackManager {
	// SingleToneなので唯一なInstance
	private static CallbackManager mInstance = new CallbackManager();

	// callbackを通知するHandler
	private Handler mCallbackHandler = new CallbackHandler(this);

	// 通知するListener
	LinkedList<CallbackListener> mCallbackListener = new LinkedList<CallbackManager.CallbackListener>();

	public static CallbackManager getInstance() {
		return mInstance;
	}
	
	public boolean addCallbackListener(CallbackListener callbackListener){
		if (null == mCallbackListener || null == callbackListener){
			return false;
		}

		// A duplicate is not added again, so a listener is notified at most once per event; the
		// call still returns true.
		if (mCallbackListener.contains(callbackListener)){
			return true;
		}
		
		mCallbackListener.add(callbackListener);
		
		return true;
	}
	
	public boolean publishCallback(int eventType, IntHolder intHolder){
		return publishCallback(eventType, intHolder, 0);
	}

	public boolean publishCallback(int eventType, IntHolder intHolder, long delay){
		Message msg = Message.obtain();
		CallbackMessage cbMsg = new CallbackMessage();
		cbMsg.eventId = eventType;
		cbMsg.payload = intHolder;
		msg.obj = cbMsg;
		// delay is in milliseconds; listeners run later on the handler's thread, never inside this
		// call.
		mCallbackHandler.sendMessageDelayed(msg, delay);

		return true;
	}
	
	public boolean removeCallbackListener(CallbackListener callbackListener){
		if (null == callbackListener || null == mCallbackListener){
			return false;
		}
		
		// Removing a listener that was never added changes nothing and still returns true.
		mCallbackListener.remove(callbackListener);
		
		return true;
	}

	public static interface CallbackListener {
		public boolean onDLNACmdCallback(int eventId, IntHolder payload);
	}

	class CallbackMessage{
		int eventId;
		IntHolder payload;

		private CallbackMessage(){
		}
	}
}
