// Stand-in for the old WeChat SDK's BaseReq (the SDK can't be had): what every request to WeChat carries.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
