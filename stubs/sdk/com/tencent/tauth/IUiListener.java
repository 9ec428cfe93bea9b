// Stand-in for the QQ open SDK's IUiListener (the SDK can't be had): the three answers a QQ sign-in gives.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
