/*
 * Robolectric tests that drive the app's update check and APK download against a local ShopServer.
 * Each test starts a shop serving one version, then check points Config.HOST_ADDRESS at it, boots
 * the app through AppHost and runs one check. download then accepts the offered update and waits
 * for either the installer intent or a failure toast. The fields shop, host and activity are set
 * during a test and read by the helpers and stopShop, so a test must start a shop before its first
 * check.
 */
package com.solmetra.couqianmai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.solmetra.couqianmai.common.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private ShopServer shop;
	private AppHost host;
	private MainActivity activity;

	@After
	public void stopShop() {
		// Runs after every test; each test assigns shop before anything can fail, so it is not
		// null here.
		shop.stop();
	}

	/**
	 * ShopServer hashes and serves this file on each request, so rewriting it later changes both
	 * the reported md5 and the served bytes.
	 */
	private File apk(String content) throws Exception {
		File file = File.createTempFile("shop", ".apk");
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** Starts the app against a shop at hostAddress and runs one update check; returns the toast it left, if any. */
	private String check(String hostAddress, boolean checked) throws Exception {
		// Config.HOST_ADDRESS is static, so each call replaces the address set by the previous
		// check.
		Config.HOST_ADDRESS = hostAddress;
		ShadowToast.reset();
		host = new AppHost();
		activity = host.start(new Intent());
		// An unchecked check leaves no toast, so its end is detected by a service connection being
		// unbound; this count is the baseline.
		int unbound = shadowOf(host.app).getUnboundServiceConnections().size();
		activity.checkUpdate(checked);
		host.runStartedServices();
		// A dialog ends either kind of check; otherwise a checked check ends on a toast and an
		// unchecked one on the extra unbind.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || (checked ? ShadowToast.getTextOfLatestToast() != null
				: shadowOf(host.app).getUnboundServiceConnections().size() > unbound));
		// Null when the check made no toast, as when an unchecked check offers a dialog.
		return ShadowToast.getTextOfLatestToast();
	}

	private void clickUpdateNow() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private Intent download() throws Exception {
		// The first test clicks before this and gets the 请插入内存卡 toast instead of a download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickUpdateNow();
		// Cleared so that only a toast made during the download can end the wait below.
		ShadowToast.reset();
		host.runStartedServices();
		// Success is the service no longer downloading and an activity started; any toast ends the
		// wait as a failure.
		AppHost.waitFor(() -> !host.service.get().isDownloading() && shadowOf(host.app).peekNextStartedActivity() != null
				|| ShadowToast.getTextOfLatestToast() != null);
		// Consumes the started activity; null when the download failed.
		return shadowOf(host.app).getNextStartedActivity();
	}

	private static File saved() {
		// The tests expect the update to be saved here, and the installer intent to point at this
		// path.
		return new File(Environment.getExternalStorageDirectory() + "/couqianmai", Config.UPDATE_SAVENAME);
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedToTheInstaller() throws Exception {
		shop = ShopServer.start(apk("apk v2"), 2, "1.1", "修复问题");
		assertNull(check(shop.url(), false));
		assertEquals("发现新版本:1.1\n\n更新内容：\n修复问题 [暂不更新] [马上更新]", AppHost.dialogText());
		clickUpdateNow();
		assertEquals("请插入内存卡", ShadowToast.getTextOfLatestToast());

		Intent installer = download();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(saved().getPath(), installer.getData().getPath());
		assertEquals("apk v2", new String(Files.readAllBytes(saved().toPath()), "UTF-8"));
	}

	@Test
	public void savedApkWithTheRightMd5IsInstalledWithoutADownload() throws Exception {
		shop = ShopServer.start(apk("apk v2"), 2, "1.1", "");
		check(shop.url(), false);
		// Same bytes as the shop's APK, so the saved file matches the apkMd5 from the check;
		// stopping the shop means only this file can satisfy the download.
		saved().getParentFile().mkdirs();
		Files.write(saved().toPath(), "apk v2".getBytes("UTF-8"));
		shop.stop();
		assertEquals(saved().getPath(), download().getData().getPath());
	}

	@Test
	public void apkWithAWrongMd5FailsTheDownload() throws Exception {
		File file = apk("apk v2");
		shop = ShopServer.start(file, 2, "1.1", "");
		check(shop.url(), false);
		// The check already received the md5 of "apk v2", so the bytes now served no longer match
		// it.
		Files.write(file.toPath(), "changed since".getBytes("UTF-8"));
		assertNull(download());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure is also shown in notification 1.
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("下载失败", shadowOf(notification).getContentText());
	}

	@Test
	public void checkMessagesTellWhyThereIsNoUpdate() throws Exception {
		shop = ShopServer.start(apk("apk v1"), 1, "1.0", "");
		// With the installed version already current, an unchecked check stays silent, while a
		// checked one says 已是最新版本.
		assertNull(check(shop.url(), false));
		assertEquals("已是最新版本", check(shop.url(), true));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null);
		// The shop answers 404 for this path.
		assertEquals("检查更新开了小差", check(shop.url() + "/missing", true));
		shop.stop();
		// A null APK makes the shop answer state 0.
		shop = ShopServer.start(null, 0, null, null);
		assertEquals("出错了", check(shop.url(), true));
		shop.stop();
		// Without an active network the check reports 请检查网络; the shop is stopped as well.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("请检查网络", check(shop.url(), true));
	}
}
