/*
 * Runs an upgrade that nobody answers. When the check result says an update exists, it calls
 * UpgradeUtility.startUpdate with itself as the callback, so the download and MD5 events that
 * follow come back to this object. Those events are only logged here.
 */
package com.nornetia.gameplus.upgrade;

import android.content.Context;
import android.util.Log;

/**
 * startAutoUpdate's callback: it asks nothing, and goes on from a found update to the download,
 * the MD5 check and the install by itself.
 */
public class AutoUpgradeCallback implements UpgradeCallback {
	private static final String TAG = "AutoUpgradeCallback";
	private UpgradeUtility myUpgradeUtils;

	public AutoUpgradeCallback(Context context, UpgradeUtility upUtils, int networkStatus) {
		myUpgradeUtils = upUtils;
	}

	public void onUpgradeInfoResult(int result, String err) {
		Log.d(TAG, "onUpgradeInfoResult:result[" + result + "],message[" + err + "]");
		// Only results 1 and 2 start a download. Result 0 and codes 3 and above end the flow after
		// the log line.
		if (result == 1 || result == 2) {
			// Because it passes this, the download and MD5 events arrive in the methods below.
			myUpgradeUtils.startUpdate(this);
		}
	}

	public void onDownloadStart() {
		Log.d(TAG, "onDownloadStart");
	}

	public void onDownloadChange(int progress, int total) {
	}

	public void onDownloadFinish(boolean success, String err) {
		Log.d(TAG, "onDownloadFinish.success[" + success + "],message[" + err + "]");
	}

	public void onDownloadCancel() {
		Log.d(TAG, "onDownloadCancel");
	}

	public void onMD5CheckStart() {
	}

	public void onMD5CheckFinish(boolean success, String err) {
		Log.d(TAG, "onMD5CheckFinish.success[" + success + "],message[" + err + "]");
	}

	public void onError(String err) {
		Log.d(TAG, "onError.message[" + err + "]");
	}
}
