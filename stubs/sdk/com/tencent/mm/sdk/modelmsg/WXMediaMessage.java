// Stand-in for the old WeChat SDK's WXMediaMessage (the SDK can't be had): the shared object with its title,
// description and thumbnail (WeChat takes at most 32 KB of thumbData).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
