// Stand-in for the old WeChat SDK's WXWebpageObject (the SDK can't be had): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
