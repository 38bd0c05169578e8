/*
 * Tests UpgradeUtility from start to finish under Robolectric. Each test starts an UpdateServer
 * over a release file, points the upgrade code at it through the upgrade.query.url property, and
 * sets the network through the shadow ConnectivityManager. It then waits for dialogs by title and
 * message and clicks them as needed. Results are judged by the install intent sent from the
 * activity and by the bytes saved in the download directory.
 */
package SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.nornetia.gameplus.upgrade.CommonUtility;
import com.nornetia.gameplus.upgrade.UpgradeUtility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.cocos2dx.games.GameTest;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import updateserver.UpdateServer;

/** Update checks and downloads against the stand-in update server, the dialogs clicked as a player would. */
public class UpgradeTest extends GameTest
{
	/**
	 * Holds the release file, which is removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private UpdateServer server;
	private File release;
	/**
	 * Where the package must end up: the download directory plus game1.1.apk. waitForInstall
	 * checks that path.
	 */
	private final String saved = CommonUtility.getStoreageDir() + "game1.1.apk";

	@Before
	public void mountStorage() throws Exception
	{
		// Storage is mounted before every test, so the SD card check passes unless a test removes
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		release = folder.newFile("game.apk");
		// The build's own package, whose name is the app's
		Files.copy(Paths.get("target/resources.ap_"), release.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void stopServer()
	{
		if (server != null)
		{
			server.stop();
		}
		// Cleared so that no test inherits the previous test's URL.
		System.clearProperty("upgrade.query.url");
	}

	// Serves release as version 1.1 (the app is versionCode 1) of the game with the given id
	private void serve(int versionCode, boolean force, String gameId) throws Exception
	{
		server = new UpdateServer(release, versionCode, "1.1", force, gameId, 0);
		// The upgrade code queries whatever URL this property holds.
		System.setProperty("upgrade.query.url", server.getQueryUrl());
	}

	private void network(int type)
	{
		// A negative type clears the active network, so isNetworkAvailable returns 0.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	private AlertDialog waitForDialog(final String title, final String message) throws Exception
	{
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Passes only when the newest dialog is showing with this title, and with this message
			// when one is given.
			return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString())
					&& (message == null || message.equals(shadowOf(dialog).getMessage().toString()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) throws Exception
	{
		dialog.getButton(button).performClick();
		waitFor(() -> true);
	}

	private void waitForInstall() throws Exception
	{
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The install intent must use the APK MIME type and point at the saved path.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved, install.getData().getPath());
	}

	@Test
	public void loginCheckOnWifiDownloadsVerifiesAndInstallsTheOptionalUpdate() throws Exception
	{
		// versionCode 2 is above the app's, so an optional update exists. On Wi-Fi, Upgrade(0)
		// goes straight to the update dialog.
		serve(2, false, "791");
		network(ConnectivityManager.TYPE_WIFI);
		SdkInterface.Upgrade(0);

		click(waitForDialog("游戏更新", "有新版本"), AlertDialog.BUTTON_POSITIVE);

		waitForInstall();
		// The saved package must match the served release byte for byte.
		assertArrayEquals(Files.readAllBytes(release.toPath()), Files.readAllBytes(Paths.get(saved)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noOrDeclinedUpdateGoesOnToLogin() throws Exception
	{
		// versionCode 1 equals the app's, so there is nothing to install.
		serve(1, false, "791");
		SdkInterface.GHomeUpgrade();
		Thread.sleep(500);
		waitFor(() -> true);
		assertNull("a manual check without an update shows nothing", ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(lua().isEmpty());

		// When there is no update, the login-time check goes on to send login to Lua.
		SdkInterface.Upgrade(0);
		waitFor(() -> !lua().isEmpty());
		assertEquals("login", lastLua().getString("event"));

		server.stop();
		serve(2, false, "791");
		// Cleared so the login checked next comes from this run.
		Cocos2dxLuaJavaBridge.calls.clear();
		SdkInterface.Upgrade(0);
		// Without switching to Wi-Fi, the non-Wi-Fi prompt appears, and declining it still leads
		// to login.
		click(waitForDialog("网络状态", "在非WIFI环境中，是否下载"), AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> !lua().isEmpty());
		assertEquals("login", lastLua().getString("event"));
	}

	@Test
	public void aForcedUpdateOffersNoWayPast() throws Exception
	{
		serve(2, true, "791");
		network(ConnectivityManager.TYPE_WIFI);
		SdkInterface.GHomeUpgrade();
		AlertDialog update = waitForDialog("游戏更新", "有新版本");
		// A forced update hides the dialog's negative button.
		assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

		update.dismiss();
		network(ConnectivityManager.TYPE_MOBILE);
		SdkInterface.GHomeUpgrade();
		// The network prompt keeps its negative button even when the update is forced.
		assertTrue(waitForDialog("网络状态", null).getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
	}

	@Test
	public void checkErrorsShowTheirCodeAndRetry() throws Exception
	{
		// The app asks for game id 791, so a server for id 1 gives error code 3. So does a wrong
		// path.
		serve(2, false, "1");
		SdkInterface.GHomeUpgrade();
		waitForDialog("错误", "其它错误 点击重试3").dismiss();

		System.setProperty("upgrade.query.url", server.getQueryUrl().replace("update/query", "nothing"));
		SdkInterface.GHomeUpgrade();
		waitForDialog("错误", "其它错误 点击重试3").dismiss();

		// The file URL used as the query URL gives code 5. A stopped server gives code 4.
		System.setProperty("upgrade.query.url", server.getFileUrl());
		SdkInterface.GHomeUpgrade();
		waitForDialog("错误", "其它错误 点击重试5").dismiss();

		String unreachable = server.getQueryUrl();
		server.stop();
		System.setProperty("upgrade.query.url", unreachable);
		SdkInterface.GHomeUpgrade();
		AlertDialog retry = waitForDialog("错误", "其它错误 点击重试4");

		serve(2, false, "791");
		// Retrying after the server is back continues to the network prompt.
		click(retry, AlertDialog.BUTTON_POSITIVE);
		waitForDialog("网络状态", null);
	}

	@Test
	public void noSdCardStopsTheUpdate() throws Exception
	{
		serve(2, false, "791");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SdkInterface.GHomeUpgrade();
		waitForDialog("错误", "SD卡错误 点击重试");
		// Without mounted storage, InitUpgrade returns 7.
		assertEquals(7, new UpgradeUtility().InitUpgrade(activity));
	}

	@Test
	public void aPartialFileIsResumedAndAFailedMd5DownloadsAfresh() throws Exception
	{
		serve(2, false, "791");
		network(ConnectivityManager.TYPE_WIFI);
		new File(saved).getParentFile().mkdirs();
		// 100 zero bytes already sit at the saved path, so the resumed download appends after
		// them. The file's first 100 bytes stay zeros, and its MD5 cannot match.
		Files.write(Paths.get(saved), new byte[100]);
		SdkInterface.GHomeUpgrade();
		click(waitForDialog("游戏更新", null), AlertDialog.BUTTON_POSITIVE);

		AlertDialog retry = waitForDialog("校验错误", "更新文件MD5验证出错");
		// The failed file is deleted, so the retry downloads from the beginning and installs.
		assertFalse(new File(saved).exists());
		click(retry, AlertDialog.BUTTON_POSITIVE);
		waitForInstall();
	}

	@Test
	public void aPackageOfAnotherAppIsDeleted() throws Exception
	{
		// Replacing the release with plain text makes the download fail the check that the package
		// belongs to this app. The file is deleted and no installer starts.
		Files.write(release.toPath(), "not this game".getBytes());
		serve(2, false, "791");
		network(ConnectivityManager.TYPE_WIFI);
		SdkInterface.GHomeUpgrade();
		click(waitForDialog("游戏更新", null), AlertDialog.BUTTON_POSITIVE);

		waitForDialog("校验错误", "更新文件与当前应用不符");
		assertFalse(new File(saved).exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void utilityCallsOfTheLibrary() throws Exception
	{
		serve(2, true, "791");
		UpgradeUtility upgrade = new UpgradeUtility();
		// With a forced update on the server, InitUpgrade returns 1 and the default network gives
		// checkNetworkStatus 2.
		assertEquals(1, upgrade.InitUpgrade(activity));
		assertEquals(2, upgrade.checkNetworkStatus(activity, true));
		assertEquals(1, upgrade.InitUpgradeDebug(activity, server.getQueryUrl() + "?gameid=791&versionCode=1"));
		// The same query with versionCode 2 finds the app current and returns 0.
		assertEquals(0, upgrade.InitUpgradeDebug(activity, server.getQueryUrl() + "?gameid=791&versionCode=2"));

		// startAutoUpdate downloads and starts the installer without any dialog being clicked.
		upgrade.startAutoUpdate(activity);
		waitForInstall();

		network(-1);
		// With no network the status is 0, and a network-unavailable dialog follows.
		assertEquals(0, upgrade.checkNetworkStatus(activity, true));
		waitForDialog("网络不可用", null);
		server.stop();
		assertEquals(4, upgrade.InitUpgrade(activity, 500));
	}

	@Test
	public void stoppingADownloadClosesItsDialog() throws Exception
	{
		serve(2, false, "791");
		network(ConnectivityManager.TYPE_WIFI);
		UpgradeUtility upgrade = new UpgradeUtility();
		// UpgradeCallBack differs from the UpgradeCallback interface by the case of one letter.
		UpgradeCallBack callBack = new UpgradeCallBack(activity, upgrade, 1, 1);
		upgrade.InitUpgradeAsync(activity, callBack);
		waitForDialog("游戏更新", null).dismiss();

		upgrade.startUpdate(callBack);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Stopping while the progress dialog shows must close it and start no installer.
		upgrade.stopUpdate();

		waitFor(() -> !progress.isShowing());
		Thread.sleep(500);
		waitFor(() -> true);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
