// Share stand-in for the Umeng social SDK's UMSocialService (not served): openShare hands the share
// text, with the target URL of the last platform content set, to Android's share chooser
// (ACTION_SEND) instead of Umeng's platform panel.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private String shareContent;
	private BaseShareContent platformContent;

	UMSocialService() {
	}

	public void setShareType(ShareType type) {
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			platformContent = (BaseShareContent) media;
		}
	}

	public void openShare(Activity activity, boolean closeAfterShare) {
		String text = shareContent;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		if (platformContent != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, platformContent.getTitle());
			if (platformContent.getTargetUrl() != null) {
				text = text + "\n" + platformContent.getTargetUrl();
			}
		}
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
