package com.zennolor.avc.diga.main.control;

/**
 * ﾀｽｸ完了時に呼ばれるｺｰﾙﾊﾞｯｸ(ﾀｽｸから直接呼ぶ)
 * 
 */
class PairingInfoCallback implements ApiTask.Callback{
	
	final RequestManager owner;

	/**
	 * @param owner 呼び出し元ﾏﾈｰｼﾞｬｸﾗｽ
	 */
	PairingInfoCallback(RequestManager owner){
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
		String pairingInfo = null;
		// The result must be a RvPairingInfoResult, or this cast throws.
		RvPairingInfoRequest.RvPairingInfoResult pairingInfoResult = (RvPairingInfoRequest.RvPairingInfoResult)result;
		if (apiResult == 1) {
			if (pairingInfoResult.status.equals("OK")) {

				// pairingInfo stays null on every failure path.
				pairingInfo = pairingInfoResult.pairingInfo;
				// ペアリング情報参照成功
				cbResult = 1;
			} else {
				errorCode = pairingInfoResult.errorCode;
				errorMsg = pairingInfoResult.errorMessage;
				// サーバの処理結果がNGなら、参照失敗となる
				cbResult = 2;
			}
			owner.registerListener.onRegister(cbResult, errorCode, errorMsg, pairingInfo);

		} else if (apiResult == 2) { // 送信には成功したが、何かのエラーを受け取った
			cbResult = 2;
			// Results 2 and 3 both map to 2 with null error details. Only a server NG carries an
			// error code.
			owner.registerListener.onRegister(cbResult, errorCode, errorMsg, pairingInfo);

		} else if (apiResult == 3) { // 送信に失敗（通信不可）
			cbResult = 2;
			owner.registerListener.onRegister(cbResult, errorCode, errorMsg, pairingInfo);

		}
		// The task and callback are cleared after every outcome.
		owner.requestTask = null;
		owner.registerListener = null;
	}
}
