/*
 * Callback that the unregister ApiTask calls when it ends. It turns the task status and the
 * server's numeric error into a result code of 1 or 2 for RequestManager's unregisterListener,
 * then clears the manager's task and listener fields.
 */
package com.zennolor.avc.diga.main.control;

/**
 * ﾀｽｸ完了時に呼ばれるｺｰﾙﾊﾞｯｸ(ﾀｽｸから直接呼ぶ)
 * 
 */
class DeviceUnregisterCallback implements ApiTask.Callback{
	
	final RequestManager owner;

	/**
	 * @param owner 呼び出し元ﾏﾈｰｼﾞｬｸﾗｽ
	 */
	DeviceUnregisterCallback(RequestManager owner){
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
		// The cast runs before apiResult is checked, so result must be a DeviceUnregisterResult or
		// null.
		DeviceUnregisterRequest.DeviceUnregisterResult resultData = (DeviceUnregisterRequest.DeviceUnregisterResult)result;
		if (apiResult == 1) {
			// Here error is numeric and 0 means success.
			if (resultData.error == 0) {
				// WANｱｸｾｽ解除成功
				cbResult = 1;
				owner.unregisterListener.onUnregister(cbResult, null, null);
			} else {
				// サーバの処理結果がNGなら、解除失敗となる
				cbResult = 2;
				// A nonzero server status is passed on as the error code string, for example 5
				// becomes "5".
				owner.unregisterListener.onUnregister(cbResult, String.valueOf(resultData.error), null);
			}

		} else if (apiResult == 2) {
			// WANｱｸｾｽ解除失敗
			cbResult = 2;
			// A failed task reports 2 with no error string, so the listener can tell it apart from
			// a server refusal, which carries one.
			owner.unregisterListener.onUnregister(cbResult, null, null);
		} else if (apiResult == 3) {
			// WANｱｸｾｽ解除失敗
			cbResult = 2;
			owner.unregisterListener.onUnregister(cbResult, null, null);
		}
		// This reports through the same unregisterListener slot that ResultCallback uses, and clears
		// it afterwards.
		owner.deviceUnregisterTask = null;
		owner.unregisterListener = null;
	}
}
