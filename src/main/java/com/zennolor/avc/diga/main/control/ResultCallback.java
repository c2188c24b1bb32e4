/*
 * Turns a finished request's BaseRequestTask.ResultData into one onUnregister call on the owning
 * RequestManager, then clears the owner's requestTask and unregisterListener. Code 1 means the
 * server answered "OK". Code 2 covers a server NG, which carries resultValue and resultText, and
 * apiResult 2 or 3, which carry nulls.
 */
package com.zennolor.avc.diga.main.control;

/**
 * ﾀｽｸ完了時に呼ばれるｺｰﾙﾊﾞｯｸ(ﾀｽｸから直接呼ぶ)
 * 
 */
class ResultCallback implements ApiTask.Callback{
	
	final RequestManager owner;

	/**
	 * @param owner 呼び出し元ﾏﾈｰｼﾞｬｸﾗｽ
	 */
	ResultCallback(RequestManager owner){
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
		// result must be a ResultData or this cast throws; its fields are only read when apiResult
		// is 1.
		BaseRequestTask.ResultData resultData = (BaseRequestTask.ResultData)result;
		if (apiResult == 1) { // 送信に成功し、サーバから結果も受け取った
			if (resultData.resultName.equals("OK")) { // ｻｰﾊﾞからのｽﾃｰﾀｽが「OK」だった
				cbResult = 1;
				owner.unregisterListener.onUnregister(cbResult, null, null);

			} else { // 送信には成功したが、サーバの処理結果がNGだった
				cbResult = 2;
				errorCode = resultData.resultValue;
				errorMsg = resultData.resultText;
				owner.unregisterListener.onUnregister(cbResult, errorCode, errorMsg);
			}

		} else if (apiResult == 2) { // 送信には成功したが、何かのエラーを受け取った
			cbResult = 2;
			owner.unregisterListener.onUnregister(cbResult, errorCode, errorMsg);

		} else if (apiResult == 3) { // 送信に失敗（通信不可）
			cbResult = 2;
			owner.unregisterListener.onUnregister(cbResult, errorCode, errorMsg);
		}

		// Cleared for every apiResult, even values outside 1 to 3 where no listener is called.
		owner.requestTask = null;
		owner.unregisterListener = null;
	}
}
