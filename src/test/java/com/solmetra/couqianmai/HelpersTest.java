/*
 * Robolectric tests of helpers outside the plug-ins: MainActivity's progress popup, Http.post
 * against a local shop server, and EncrypAES with and without a device id. Each test builds its
 * own state. The Http test points Config.HOST_ADDRESS at the server it starts.
 */
package com.solmetra.couqianmai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmetra.couqianmai.common.Config;
import com.solmetra.couqianmai.util.EncrypAES;
import com.solmetra.couqianmai.util.Http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Test
	public void progressWindowShowsChangesAndHidesAfterTheDelay() {
		MainActivity activity = new AppHost().start(new Intent());
		activity.showProgressWindow("加载中");
		// The popup is found as the latest one the application shadow saw, so showProgressWindow
		// must already have shown it.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView text = window.getContentView().findViewById(R.id.tv_progresss);
		assertTrue(window.isShowing());
		assertEquals("加载中", text.getText().toString());
		activity.setProgressWindowText("快好了");
		assertEquals("快好了", text.getText().toString());
		activity.hideProgressWindow(500);
		// hideProgressWindow(500) delays the hide. After 400 ms of simulated time the popup still
		// shows, and the next 100 ms reach the 500 ms mark where it closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(window.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(window.isShowing());
	}

	@Test
	public void httpPostSendsFieldsAndCookiesAndGivesNullOnFailure() throws Exception {
		// The server's address is read back through url(), and HOST_ADDRESS is set to it so
		// anything building URLs from the config reaches this server.
		ShopServer shop = ShopServer.start(null, 0, null, null);
		Config.HOST_ADDRESS = shop.url();
		List<NameValuePair> fields = Arrays.<NameValuePair>asList(new BasicNameValuePair("goods", "凑钱"));
		BlockingQueue<String> answers = new ArrayBlockingQueue<String>(3);
		Http.post(false, shop.url() + "/?/mobile/ajax/post", "a=1;b=2", fields, json -> answers.add(String.valueOf(json)));
		Http.post(true, shop.url() + "/?/mobile/ajax/post", "a=1;b=2", fields, json -> answers.add(String.valueOf(json)));
		// The server echoes what it got. The cookie string a=1;b=2 appears split into two named
		// cookies, and the one field keeps its Chinese value intact.
		String expected = "{\"fields\":{\"goods\":\"凑钱\"},\"cookies\":{\"a\":\"1\",\"b\":\"2\"}}";
		assertEquals(expected, new JSONObject(answers.take()).toString());
		assertEquals(expected, new JSONObject(answers.poll(10, TimeUnit.SECONDS)).toString());
		// poll() does not wait, so this call's callback must already have run by the time
		// Http.post returns when the flag is false.
		Http.post(false, shop.url() + "/nothing", "a=1", fields, json -> answers.add(String.valueOf(json)));
		assertEquals("null", answers.poll());
		shop.stop();
		// After stop() nothing listens at the address, so the post fails and the callback receives
		// null, which String.valueOf turns into the text null.
		Http.post(false, shop.url(), "a=1", fields, json -> answers.add(String.valueOf(json)));
		assertEquals("null", answers.take());
	}

	@Test
	public void aesRoundTripsWithImeiKeyAndDefaultKey() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// withDefault is built before a device id is set and withImei after it. The phone-state
		// permission is granted first so the id can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		EncrypAES withDefault = new EncrypAES(app);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		EncrypAES withImei = new EncrypAES(app);
		byte[] secret = withImei.Encrytor("凑钱买 order 42");
		assertEquals("凑钱买 order 42", new String(withImei.Decryptor(secret), "UTF-8"));
		assertEquals("凑钱买 order 42", new String(withDefault.Decryptor(withDefault.Encrytor("凑钱买 order 42")), "UTF-8"));
		// The same plaintext encrypted by the two instances must differ, which the test takes as
		// the device id changing the key.
		assertFalse(Arrays.equals(secret, withDefault.Encrytor("凑钱买 order 42")));
	}
}
