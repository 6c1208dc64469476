/*
 * Runs the app end to end under Robolectric against a local shop server that advertises a newer
 * version, then prints the loaded URL and any dialog or toast. main() runs this class through
 * JUnitCore so it can be started as a program. It prints each failure's trace and exits with 0
 * only when every test passes.
 */
package com.solmetra.couqianmai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solmetra.couqianmai.common.Config;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import shop.ShopServer;

/** Starts the app as a phone would, against the shop stand-in, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Version code 2, the name 1.1 and the update message are handed to the server, together
		// with a file from the build output.
		ShopServer shop = ShopServer.start(new File("target/resources.ap_"), 2, "1.1", "新版本");
		Config.HOST_ADDRESS = shop.url();
		AppHost host = new AppHost();
		// Starting from the package's launch intent is the same as a tap on the launcher icon.
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		host.start(launch);
		// Two seconds of simulated main-looper time let delayed startup work queue its service
		// requests before they are run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Each queued start intent is handed to the bound UpdateService, so its version check
		// actually executes.
		host.runStartedServices();
		// The result of waitFor is ignored. After ten seconds with neither a dialog nor a toast,
		// the run still prints, showing null for both.
		AppHost.waitFor(() -> AppHost.dialogText() != null || ShadowToast.getTextOfLatestToast() != null);
		System.out.println("WebView: " + shadowOf(host.webView()).getLastLoadedUrl());
		System.out.println("Dialog: " + AppHost.dialogText());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		shop.stop();
	}
}
