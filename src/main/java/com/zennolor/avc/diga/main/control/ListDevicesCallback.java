/*
 * Turns a finished pairing-refer API call into one onContentList call on the owning
 * RequestManager's listener, then clears the owner's task and listener. A server status of "OK"
 * gives code 1 with the returned machines; any other status, or apiResult 2 or 3, gives code 2.
 */
package com.zennolor.avc.diga.main.control;

import com.zennolor.avc.diga.main.DeviceRecord;

import java.util.ArrayList;

/**
 * ﾀｽｸ完了時に呼ばれるｺｰﾙﾊﾞｯｸ(ﾀｽｸから直接呼ぶ)
 * 
 */
class ListDevicesCallback implements ApiTask.Callback{
	
	final RequestManager owner;

	/**
	 * @param owner 呼び出し元ﾏﾈｰｼﾞｬｸﾗｽ
	 */
	ListDevicesCallback(RequestManager owner){
		this.owner = owner;
	}
	/**
	 * 処理結果のｺｰﾙﾊﾞｯｸ
	 * 
	 * @param apiResult 処理結果
	 * @param originalResultCode HTTPステータスコード
	 * @param errorResult ｴﾗｰ詳細
	 * @param result APIの処理結果
	 * @param data 指定したﾃﾞｰﾀ
	 */
	@Override
	public void onResponse(int apiResult, int originalResultCode, int errorResult, ApiTask.ApiResult result, Object data){
		int pairingResult;
		String errorCode = null;
		String errorMsg = null;
		ArrayList<DeviceRecord> deviceRecords = new ArrayList<DeviceRecord>();
		// The cast runs before apiResult is checked; a null result casts without error and is only
		// read when apiResult is 1.
		PairingReferRequest.PairingReferResult pairingReferResult = (PairingReferRequest.PairingReferResult)result;
		if (apiResult == 1) {
			if (pairingReferResult.status.equals("OK")) {

				deviceRecords = pairingReferResult.machines;
				// 端末情報が見つかった
				pairingResult = 1;
			} else {
				// サーバの処理結果がNGなら、参照失敗となる
				pairingResult = 2;
				errorCode = pairingReferResult.errorCode;
				errorMsg = pairingReferResult.errorMsg;
			}
			// errorCode and errorMsg stay null except after a server NG, and deviceRecords stays
			// an empty list unless the status is OK.
			owner.contentListListener.onContentList(pairingResult, errorCode, errorMsg, deviceRecords);

		} else if (apiResult == 2) {
			// 端末情報が見つからず、かつエラーも発生
			pairingResult = 2;
			owner.contentListListener.onContentList(pairingResult, errorCode, errorMsg, deviceRecords);

		} else if (apiResult == 3) {
			// 端末情報が見つからず、かつエラーも発生
			pairingResult = 2;
			owner.contentListListener.onContentList(pairingResult, errorCode, errorMsg, deviceRecords);

		}
		// Runs for every apiResult, including values outside 1 to 3 for which no listener is
		// called.
		owner.pairingReferTask = null;
		owner.contentListListener = null;
	}
}
