// Stand-in for the Alipay demo's Result helper (not to be had): reads Alipay's answer string
// "resultStatus={code};memo={text};result={text}". getResultStatus() gives the raw code, getResult() a short
// text for it ("操作成功" for 9000), or Alipay's memo for a code it does not know.
package com.alipay.android.msp.demo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Result {
	private final String raw;
	private String resultStatus = "";
	private String memo = "";

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		if (raw == null) {
			return;
		}
		Matcher m = Pattern.compile("(\\w+)=\\{([^}]*)\\}").matcher(raw);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("memo")) {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		if (resultStatus.equals("9000")) {
			return "操作成功";
		} else if (resultStatus.equals("8000")) {
			return "正在处理中";
		} else if (resultStatus.equals("4000")) {
			return "订单支付失败";
		} else if (resultStatus.equals("6001")) {
			return "用户中途取消";
		} else if (resultStatus.equals("6002")) {
			return "网络连接出错";
		}
		return memo.length() > 0 ? memo : "支付失败";
	}
}
