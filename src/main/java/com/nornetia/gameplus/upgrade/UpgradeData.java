/*
 * A plain bean filled through setters. It does no validation, so every value comes back exactly as
 * it was set.
 */
package com.nornetia.gameplus.upgrade;

/**
 * The update server's answer, and how much of the update has been downloaded.
 */
public class UpgradeData {
	private int retCode;
	private String retDesc;
	/**
	 * needUpdate and forceUpdate are ints, not booleans, so they hold whatever code the setter was
	 * given.
	 */
	private int needUpdate;
	private int forceUpdate;
	private String lastVersion;
	private String downloadUrl;
	private String md5String;
	/**
	 * fileSize and downloadSize are longs, so sizes above an int's 2,147,483,647 bytes fit.
	 */
	private long fileSize;
	private long downloadSize;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setRetDesc(String retDesc) {
		this.retDesc = retDesc;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5String() {
		return md5String;
	}

	public void setMd5String(String md5String) {
		this.md5String = md5String;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
