/*
 * Passes the NAT check reply to the OnDeviceListListener that the caller supplied as the request's
 * data. It reports code 1 with the result page on an OK reply and code 2 otherwise. It changes no
 * field of its owner.
 */
package com.zennolor.avc.diga.main.control;

/**
 * ﾀｽｸ完了時に呼ばれるｺｰﾙﾊﾞｯｸ(ﾀｽｸから直接呼ぶ)
 * 
 */
class NatCheckCallback implements ApiTask.Callback{
	
	final RequestManager owner;

	/**
	 * @param owner 呼び出し元ﾏﾈｰｼﾞｬｸﾗｽ
	 */
	NatCheckCallback(RequestManager owner){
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
		int cbResult;
		String errorCode = null;
		String errorMsg = null;
		NatCheckRequest.NatCheckResult checkResult = (NatCheckRequest.NatCheckResult)result;
		// The listener comes from the request data, not from the owner, so the caller must pass an
		// OnDeviceListListener as data.
		RequestManager.OnDeviceListListener listener = (RequestManager.OnDeviceListListener)data;

		// apiResult 3 notifies nobody. Nothing on the owner is cleared here.
		if (apiResult == 1) {
			// 資料は来たが、処理結果はOKか
			if (checkResult.status.equals("OK")) {
				cbResult = 1;
				// Only success carries the NAT check message; failures pass null.
				listener.onDeviceList(cbResult, null, null, checkResult.natCheckMessage);
			} else {
				// On an NG reply the server's error code and message go to the listener. Either
				// may be null if that element was missing.
				errorCode = checkResult.errorCode;
				errorMsg = checkResult.errorMessage;
				cbResult = 2;
				listener.onDeviceList(cbResult, errorCode, errorMsg, null);
			}
		} else if (apiResult == 2) {
			// 資料は来たが、処理結果はNG
			cbResult = 2;
			// errorCode and errorMsg are still null here, so a status-2 failure carries no detail.
			listener.onDeviceList(cbResult, errorCode, errorMsg, null);
		}
	}
}
