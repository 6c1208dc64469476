/*
 * Holds the version record from the server: an integer version code, an expected package MD5
 * string, a display name and an update message. Each field has a paired getter and setter with no
 * checks.
 */
package com.solmetra.couqianmai.bean;

/**
 * 服务器上的版本信息
 */
public class Version {
	private int versionCode;
	private String apkMd5;
	private String verisionName;
	private String updateMsg;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}

	public String getVerisionName() {
		return verisionName;
	}

	public void setVerisionName(String verisionName) {
		this.verisionName = verisionName;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}
}
