// Sign-in stand-in for Tencent's QQ SDK IUiListener (not served): the answer to a QQ login.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
