/*
 * Listener that UpgradeUtility calls through the check, download and MD5 stages.
 * AutoUpgradeCallback implements it by continuing to the download and logging the rest.
 */
package com.nornetia.gameplus.upgrade;

/**
 * What UpgradeUtility reports: the update check's result (0 none, 1 forced, 2 optional, 3 and
 * above errors), the download's progress and end, and the MD5 check.
 */
public interface UpgradeCallback {
	void onUpgradeInfoResult(int result, String err);

	void onDownloadStart();

	void onDownloadChange(int progress, int total);

	void onDownloadFinish(boolean success, String err);

	void onDownloadCancel();

	void onMD5CheckStart();

	void onMD5CheckFinish(boolean success, String err);

	void onError(String err);
}
