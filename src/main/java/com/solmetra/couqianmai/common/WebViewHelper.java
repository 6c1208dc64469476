/*
 * Sets up a WebView for the shop pages. It turns on JavaScript, exposes a JsBridge under the name
 * the pages call, prepares a full-size error text view laid over the WebView as a child, and loads
 * the home URL. Whether the error page is showing is judged by whether it has a parent, and
 * activity results are forwarded to the bridge.
 */
package com.solmetra.couqianmai.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmetra.couqianmai.plugin.JsBridge;

/**
 * WebView的设置、JS调用桥和错误页
 */
public class WebViewHelper {
	/** 页面中调用插件的对象名 */
	public static final String JS_BRIDGE_NAME = "JsBridge";
	private WebView webView;
	private JsBridge jsBridge;
	private TextView errorPage;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public WebViewHelper(Activity activity, WebView webView, String homeUrl) {
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		jsBridge = new JsBridge(activity, webView);
		webView.addJavascriptInterface(jsBridge, JS_BRIDGE_NAME);
		errorPage = new TextView(activity);
		errorPage.setText("网络不给力，请按返回键重试");
		errorPage.setGravity(Gravity.CENTER);
		errorPage.setBackgroundColor(Color.WHITE);
		errorPage.setTextColor(Color.DKGRAY);
		// Loading last means the bridge is already registered when the first page's scripts run.
		webView.loadUrl(homeUrl);
	}

	public void showErrorPage() {
		if (!isErrorPageShowing()) {
			// The guard keeps the view from being added a second time, which addView rejects for a
			// view that already has a parent.
			webView.addView(errorPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void hidErrorPage() {
		// Does nothing when the error page is not attached.
		webView.removeView(errorPage);
	}

	public boolean isErrorPageShowing() {
		return errorPage.getParent() != null;
	}

	public void setActivityResult(int requestCode, int resultCode, Intent intent) {
		jsBridge.setActivityResult(requestCode, resultCode, intent);
	}
}
