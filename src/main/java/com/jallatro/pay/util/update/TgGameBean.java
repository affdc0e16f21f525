/*
 * A simple holder for a download's id, title, APK URL and content. Each field stays null until its
 * setter is called.
 */
package com.jallatro.pay.util.update;

/** A download: its id, title, APK URL and content. */
public class TgGameBean {
	private String adid;
	private String title;
	private String apkUrl;
	private String content;

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
