/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the content of a share.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private String text, title, targetUrl;
	private UMImage image;

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	@Override
	public String toString() {
		return "text=" + text + " title=" + title + " image=" + image + " url=" + targetUrl;
	}
}
