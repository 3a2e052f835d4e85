package com.lanvelix.baizhuang.utils;

import android.text.TextUtils;

/**
 * The result string that Alipay's PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}: resultStatus is the outcome code ("9000" paid,
 * "8000" being confirmed, others failed), result the signed order details.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * The text between key={ and the last } of one key={value} part.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
