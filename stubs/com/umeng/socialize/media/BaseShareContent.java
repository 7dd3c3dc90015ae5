// Share stand-in for the Umeng social SDK's BaseShareContent (not served): keeps a platform's title
// and target URL; its text and image are not used.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	private String title;
	private String targetUrl;

	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareImage(UMImage image) {
	}
}
