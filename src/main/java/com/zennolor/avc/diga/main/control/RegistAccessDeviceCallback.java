/*
 * Reports the result of a RegistAccessDeviceRequest to the owner's detailListener. An OK reply
 * gives 1 and an NG reply gives 2, both with the server's result value. An error reply gives 2 and
 * a failed send gives 3, both with null. The owner must set detailListener before the task
 * completes.
 */
package com.zennolor.avc.diga.main.control;

/**
 * ﾀｽｸ完了時に呼ばれるｺｰﾙﾊﾞｯｸ(ﾀｽｸから直接呼ぶ)
 * 
 */
class RegistAccessDeviceCallback implements ApiTask.Callback{
	
	final RequestManager owner;

	/**
	 * @param owner 呼び出し元ﾏﾈｰｼﾞｬｸﾗｽ
	 */
	RegistAccessDeviceCallback(RequestManager owner){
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
		// The result must be a RegistAccessDeviceResult, or this cast throws.
		RegistAccessDeviceRequest.RegistAccessDeviceResult registResult = (RegistAccessDeviceRequest.RegistAccessDeviceResult)result;
		if (apiResult == 1) { // 送信に成功し、結果も正常を受け取った
			if (registResult.resultCode.equals("OK")) {
				// 登録成功
				cbResult = 1;
			} else {
				// サーバの処理結果がNGなら、登録失敗となる
				cbResult = 2;
			}
			// resultValue is passed on for both OK and NG replies, so the listener gets whatever
			// the server sent even on failure.
			owner.detailListener.onDetail(cbResult, registResult.resultValue);

		} else if (apiResult == 2) { // 送信には成功したが、何かのエラーを受け取った
			cbResult = 2;
			owner.detailListener.onDetail(cbResult, null);

		} else if (apiResult == 3) { // 送信に失敗（通信不可）
			cbResult = 3;
			owner.detailListener.onDetail(cbResult, null);
		}
		// Task and callback are cleared after every outcome. An apiResult other than 1 to 3 clears
		// them without notifying anyone.
		owner.registAccessDeviceTask = null;
		owner.detailListener = null;
	}
}
