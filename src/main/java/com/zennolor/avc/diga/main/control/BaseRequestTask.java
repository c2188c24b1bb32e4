/*
 * Request task with no context, callback or custom data, whose result carries name, text and value
 * strings.
 */
package com.zennolor.avc.diga.main.control;

public class BaseRequestTask extends ApiTask {

	public class ResultData extends ApiResult {
		public String resultName;
		public String resultText;
		public String resultValue;

		protected ResultData() {
			super();
		}
	}

	protected BaseRequestTask() {
		super(null, null, null);
	}
}
