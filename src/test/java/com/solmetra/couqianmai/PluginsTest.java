/*
 * Robolectric tests of the bridge plug-ins: picking an image from the camera or gallery, WeChat
 * login and pay round trips through the wxapi activities, and sharing to four platforms. startApp
 * launches MainActivity before every test and takes the bridge from the WebView. Plug-ins are
 * called by name with a request id, an argument string and, for images, the page function to call
 * back. Results are read from the last URL the WebView loaded.
 */
package com.solmetra.couqianmai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.solmetra.couqianmai.common.Config;
import com.solmetra.couqianmai.plugin.JsBridge;
import com.solmetra.couqianmai.wx.WxUtil;
import com.solmetra.couqianmai.wxapi.WXEntryActivity;
import com.solmetra.couqianmai.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private final AppHost host = new AppHost();
	private MainActivity activity;
	private WebView webView;
	private JsBridge bridge;

	@Before
	public void startApp() {
		activity = host.start(new Intent());
		webView = host.webView();
		bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("JsBridge");
	}

	private String url() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Picks item which of the image dialog; returns the request the plug-in started. */
	private Intent pick(int which) {
		// Each call opens the chooser, whose first item is the camera and second the gallery.
		// Clicking an item must start an activity from MainActivity, which the shadow hands back.
		bridge.callPlugin(1, "imagePicker", "", "onImage");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("拍照", dialog.getItems()[0].toString());
		assertEquals("从相册中选取", dialog.getItems()[1].toString());
		dialog.clickOnItem(which);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void writeImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 40x30 PNG is enough for the plug-in to decode and re-encode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void assertImageSentToPage() {
		String call = url();
		assertTrue(call, call.startsWith("javascript:onImage('") && call.endsWith("');"));
		// The prefix javascript:onImage(' is 20 characters and the suffix '); is 3, so the
		// substring is exactly the Base64 argument, which must decode to some bytes.
		assertTrue(Base64.decode(call.substring(20, call.length() - 3), Base64.NO_WRAP).length > 0);
	}

	@Test
	public void imageFromGalleryOrCameraReachesThePageAndACancelCallsNothing() throws Exception {
		// External storage is set to mounted, the state Tools.checkSDcard requires.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowActivity shadow = shadowOf(activity);
		Intent gallery = pick(1);
		// The gallery request is a chooser wrapping a GET_CONTENT intent, read from EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File image = new File(Environment.getExternalStorageDirectory(), "DCIM/pic.png");
		writeImage(image);
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertImageSentToPage();

		Intent camera = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera path writes to the Uri given in EXTRA_OUTPUT, so the test writes the image
		// there itself and then replies with no data.
		writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Loading the host first makes sure the next assertion sees a new javascript call, not the
		// one left by the gallery pick.
		webView.loadUrl(Config.HOST_ADDRESS);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		assertImageSentToPage();

		webView.loadUrl(Config.HOST_ADDRESS);
		shadow.receiveResult(pick(1), Activity.RESULT_CANCELED, null);
		// A cancelled pick must load nothing, so the host URL loaded just before is still the last
		// one.
		assertEquals(Config.HOST_ADDRESS, url());
	}

	@Test
	public void wxLoginLoadsTheLoginUrlWithWeChatsCode() {
		// The login plug-in must start an activity that WXEntryActivity answers. Created from that
		// intent, the activity must finish at once. Once the looper delivers LoginPlugin's
		// message, the WebView loads the login path with a non-empty code appended.
		bridge.callPlugin(1, "login", "", null);
		Intent answer = shadowOf(host.app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
		AppHost.idle();
		assertTrue(url().startsWith(Config.HOST_ADDRESS + WxUtil.LOGIN_PATH));
		assertTrue(url().length() > (Config.HOST_ADDRESS + WxUtil.LOGIN_PATH).length());
	}

	@Test
	public void wxPaySendsThePayReqAndRunsTheResultCommand() {
		bridge.callPlugin(1, "pay", "{\"appid\":\"wxa\",\"partnerid\":\"p1\",\"prepayid\":\"pre9\",\"noncestr\":\"n\","
				+ "\"timestamp\":\"1700\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}", null);
		// The logged line maps each JSON key to its pay-request field, with the package value
		// passed through unchanged.
		assertTrue(ShadowLog.getLogsForTag("IWXAPI").stream().anyMatch(l -> l.msg.equals(
				"pay appId=wxa partnerId=p1 prepayId=pre9 nonceStr=n timeStamp=1700 package=Sign=WXPay sign=s1")));
		Intent answer = shadowOf(host.app).getNextStartedActivity();
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
		AppHost.idle();
		// The code -2 that arrives in the pay response must reach the page unchanged through
		// WXPayEntryActivity and createPayResultCommand.
		assertEquals(WxUtil.createPayResultCommand(-2), url());

		// JSON missing the other pay fields must show the error toast and start no activity.
		bridge.callPlugin(2, "pay", "{\"appid\":\"wxa\"}", null);
		assertEquals("微信支付出错", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void shareGoesToTheChosenPlatformWithItsContent() {
		String[][] cases = { { "weixin", "WEIXIN" }, { "circle", "WEIXIN_CIRCLE" }, { "qq", "QQ" }, { "qZone", "QZONE" } };
		for (String[] c : cases) {
			bridge.callPlugin(1, "share", "{\"shareTo\":\"" + c[0] + "\",\"title\":\"好物\",\"link\":\"http://s.example/g\","
					+ "\"imgUrl\":\"http://s.example/g.jpg\",\"desc\":\"一起凑钱\"}", null);
			// Each shareTo key maps to a platform name. desc becomes the text, title the title,
			// imgUrl the image and link the url.
			assertEquals("postShare " + c[1] + " text=一起凑钱 title=好物 image=http://s.example/g.jpg url=http://s.example/g",
					ShadowLog.getLogsForTag("UMSocialService").get(ShadowLog.getLogsForTag("UMSocialService").size() - 1).msg);
		}
		// Input that is not JSON must post nothing, so the log still holds exactly one line per
		// case.
		bridge.callPlugin(2, "share", "not json", null);
		assertEquals(cases.length, ShadowLog.getLogsForTag("UMSocialService").size());
	}
}
