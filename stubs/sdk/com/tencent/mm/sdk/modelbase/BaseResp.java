// Stand-in for the old WeChat SDK's BaseResp (the SDK can't be had): WeChat's answer, with its error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
