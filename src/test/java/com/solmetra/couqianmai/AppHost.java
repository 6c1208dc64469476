package com.solmetra.couqianmai;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solmetra.couqianmai.service.UpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** The host's part, as a phone does it: binds UpdateService, runs its start requests, builds MainActivity. */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
	public ActivityController<MainActivity> controller;

	public AppHost() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.get().onBind(null));
	}

	public MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		shadowOf(app).clearStartedServices(); // the host records the bind as a start too
		return controller.get();
	}

	public WebView webView() {
		return controller.get().findViewById(R.id.webview);
	}

	public void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.get().onStartCommand(intent, 0, 1);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds, ten seconds at most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** The latest dialog's text and buttons, or null. */
	public static String dialogText() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
				+ "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]";
	}
}
