/*
 * Turns a transfer task's outcome into one playlogListener.onPlaylog call, passing 1 for success
 * or 2 for failure, then clears the manager's transferTask and playlogListener. Success needs
 * status 1 and a reply error field of "0". Status 2 or 3, or any other error value, counts as
 * failure.
 */
package com.zennolor.avc.diga.main.control;

/**
 * ﾀｽｸ完了時に呼ばれるｺｰﾙﾊﾞｯｸ(ﾀｽｸから直接呼ぶ)
 * 
 */
class TransferCallback implements ApiTask.Callback{
	
	final RequestManager owner;

	/**
	 * @param owner 呼び出し元ﾏﾈｰｼﾞｬｸﾗｽ
	 */
	TransferCallback(RequestManager owner){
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
		TransferRequest.TransferResult transferResult = (TransferRequest.TransferResult)result;
		if (apiResult == 1) {
			// The transfer status is the string "0" for success, not "OK" as in the other
			// callbacks.
			if (transferResult.error.equals("0")) {
				// 転送成功
				cbResult = 1;
			} else {
				// 転送失敗
				cbResult = 2;
			}
			// No error code or message is ever passed to the transfer callback.
			owner.playlogListener.onPlaylog(cbResult, null, null);

		} else if (apiResult == 2) {
			// 転送失敗
			cbResult = 2;
			owner.playlogListener.onPlaylog(cbResult, null, null);
		} else if (apiResult == 3) {
			// 転送失敗
			cbResult = 2;
			owner.playlogListener.onPlaylog(cbResult, null, null);
		}
		// Cleared for every status, including ones that produce no callback.
		owner.transferTask = null;
		owner.playlogListener = null;
	}
}
