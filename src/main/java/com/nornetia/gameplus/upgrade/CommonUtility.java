/*
 * Holds stateless static helpers for the upgrade flow. They read the SDK level, the free external
 * storage and the network type, build the download directory path, check how much of a package is
 * already on disk, hash a file with MD5 and pass a package to the system installer. Each call
 * reads the device again.
 */
package com.nornetia.gameplus.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtility {

	public static Integer getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return 外部存储的可用字节数，没有SD卡时为0
	 */
	public static long getSDCardInfo() {
		// Any state other than mounted, including read-only, counts as no storage and returns 0.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * @return 更新包的下载目录，以"/"结尾
	 */
	public static String getStoreageDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/download/";
	}

	public static void install(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the system open its package installer for the file.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK is required because context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String fileMD5(String filePath) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider is rethrown as an IOException, so callers only have to handle
			// one exception type.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(filePath);
		try {
			byte[] buffer = new byte[8192];
			int read;
			// Reads in 8 KB chunks, so a large package is hashed without loading it into memory at
			// once.
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x keeps leading zeros and prints a negative byte as its unsigned value. For
			// example, 0x0a becomes 0a and -1 becomes ff. MD5's 16 bytes therefore give 32
			// lowercase hex characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @return 0：无网络 1：WIFI 2：移动网络
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not Wi-Fi returns 2, not only mobile ones.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * @return 0：文件不存在 1：下载了一部分 2：已下载完整
	 */
	public static int checkFileExits(String filePath, long fileSize) {
		File file = new File(filePath);
		// A zero-length file counts as absent.
		if (!file.exists() || file.length() == 0) {
			return 0;
		}
		// Example with fileSize 1000: a 100-byte file gives 1, and a file of 1000 bytes or more
		// gives 2. With fileSize 0, any non-empty file gives 2.
		return file.length() >= fileSize ? 2 : 1;
	}
}
