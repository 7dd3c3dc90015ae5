// Share stand-in for the Umeng social SDK's ShareType (not served).
package com.umeng.socialize.bean;

public enum ShareType {
	NORMAL
}
