// Share stand-in for the Umeng social SDK's UMServiceFactory (not served).
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
