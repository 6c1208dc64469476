/*
 * Robolectric tests of MainActivity as a user meets it: launch and the first-start record, which
 * URLs intents may load, the push click route, page-load progress and the error page, the back and
 * menu keys, and the bridge's plug-in lookup. Each test gets a fresh AppHost. press() and click()
 * feed key events and dialog taps, then drain the main looper so posted work finishes before the
 * assertions.
 */
package com.solmetra.couqianmai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.solmetra.couqianmai.common.Config;
import com.solmetra.couqianmai.plugin.JsBridge;
import com.solmetra.couqianmai.plugin.PayPlugin;
import com.solmetra.couqianmai.service.UpdateService;
import com.solmetra.couqianmai.util.Tools;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final AppHost host = new AppHost();
	/**
	 * Computed when the test instance is built, from whatever HOST_ADDRESS holds at that moment.
	 */
	private final String home = Config.HOST_ADDRESS + "/?/mobile/mobile";

	private String url() {
		// The shadow's last loaded URL, which includes javascript: calls.
		return shadowOf(host.webView()).getLastLoadedUrl();
	}

	private static void press(MainActivity activity, int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		AppHost.idle();
	}

	private static void click(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds views in the dialog's window by their visible text and taps the first one. A text
		// that is not present makes get(0) throw.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		AppHost.idle();
	}

	@Test
	public void startShowsHomeWithBridgeAndStoresFirstStartOnce() throws Exception {
		host.start(new Intent());
		assertEquals(home, url());
		assertTrue(shadowOf(host.webView()).getJavascriptInterface("JsBridge") instanceof JsBridge);
		String intime = Tools.getMsg(host.app, "intime");
		assertNotNull(intime);
		// The 5 ms sleep ensures a freshly written time would differ. An unchanged value after a
		// second Application.onCreate therefore shows the value is written only once.
		Thread.sleep(5);
		host.app.onCreate();
		assertEquals(intime, Tools.getMsg(host.app, "intime"));
	}

	@Test
	public void linksLoadOnlyWebUrls() {
		host.start(new Intent().putExtra("loadUrl", "https://shop.example/a"));
		assertEquals("https://shop.example/a", url());
		// A VIEW intent with the app's own scheme carries the target, encoded, in its url
		// parameter, and a target on the shop host is loaded.
		host.controller.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("couqianmai://open?url=" + Uri.encode(Config.HOST_ADDRESS + "/b"))));
		assertEquals(Config.HOST_ADDRESS + "/b", url());
		// A file URL in the extra and an outside-host target in the app scheme are both refused.
		// The earlier extra accepted a web URL on another host, but the scheme route is held to
		// the shop host.
		host.controller.newIntent(new Intent().putExtra("loadUrl", "file:///sdcard/x.html"));
		host.controller.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("couqianmai://open?url=" + Uri.encode("http://outside.example/c"))));
		assertEquals(Config.HOST_ADDRESS + "/b", url());
	}

	@Test
	public void pushClickOpensMainActivityWithItsUrl() {
		UMessage msg = new UMessage();
		msg.url = "http://shop.example/push";
		// Calls the push SDK's click handler directly, as a notification tap would. The app must
		// start MainActivity with the message URL in its loadUrl extra.
		PushAgent.getInstance(host.app).getNotificationClickHandler().openUrl(host.app, msg);
		Intent started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(msg.url, started.getStringExtra("loadUrl"));
	}

	@Test
	public void pageLoadShowsProgressAndErrorPageGoesOnBack() {
		MainActivity activity = host.start(new Intent());
		WebView webView = host.webView();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// onPageStarted must show the progress popup and block network images, and onPageFinished
		// must undo both.
		client.onPageStarted(webView, home, null);
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing() && webView.getSettings().getBlockNetworkImage());
		client.onPageFinished(webView, home);
		assertFalse(popup.isShowing() || webView.getSettings().getBlockNetworkImage());

		webView.loadUrl("http://shop.example/item");
		// canGoBack is forced true so the later back press goes back in history instead of
		// prompting to quit. The error must add the error page as the WebView's only child and
		// report to the analytics log tag.
		shadowOf(webView).setCanGoBack(true);
		client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://shop.example/item");
		assertEquals(1, webView.getChildCount());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("reportError")));
		// Back with the error page showing removes the page and calls goBack exactly once.
		press(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(0, webView.getChildCount());
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		// The default host followed by /? must be intercepted and replaced by a load of the home
		// page.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.webshop.example/?"));
		assertEquals(home, url());
	}

	@Test
	public void backAtHomeAsksBeforeQuitting() {
		MainActivity activity = host.start(new Intent());
		// At home with no history, back opens the quit prompt instead of leaving.
		press(activity, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出应用", shadowOf(dialog).getMessage());
		// The negative button keeps the app running; the positive button on a second prompt
		// finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(dialog.isShowing() || activity.isFinishing());
		press(activity, KeyEvent.KEYCODE_BACK);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuChecksForUpdateOrQuits() {
		MainActivity activity = host.start(new Intent());
		press(activity, KeyEvent.KEYCODE_MENU);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The sheet row must start UpdateService with the check operation and the flag that shows
		// the version-check message. It then closes the sheet through the dismiss in addSheetItem.
		click(sheet, "检查更新");
		Intent check = shadowOf(host.app).getNextStartedService();
		assertEquals(UpdateService.UPDATA_CHECK, check.getStringExtra(UpdateService.UPDATA_OPERATION));
		assertTrue(check.getBooleanExtra(UpdateService.SHOW_VERSION_CHECK_MSG, false));
		assertFalse(sheet.isShowing());
		press(activity, KeyEvent.KEYCODE_MENU);
		click(ShadowDialog.getLatestDialog(), "退出凑钱买");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeServesConfiguredPluginsOnceAndIgnoresUnknownNames() {
		host.start(new Intent());
		JsBridge bridge = (JsBridge) shadowOf(host.webView()).getJavascriptInterface("JsBridge");
		// Calling the same plug-in name twice must reuse one instance, which shows as its static
		// handler staying the same object.
		bridge.callPlugin(1, "pay", "{}", null);
		assertNotNull(PayPlugin.mHandler);
		android.os.Handler first = PayPlugin.mHandler;
		bridge.callPlugin(2, "pay", "{}", null);
		assertSame(first, PayPlugin.mHandler);
		// An unknown name returns null and is logged under the bridge's tag with that name.
		assertNull(bridge.callPlugin(3, "nothing", "{}", null));
		assertTrue(ShadowLog.getLogsForTag("JsBridge").stream().anyMatch(l -> l.msg.contains("nothing")));
	}
}
