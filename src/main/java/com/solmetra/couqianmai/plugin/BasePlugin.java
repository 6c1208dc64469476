/*
 * Abstract base for features that page JavaScript invokes by name: a subclass does its work in
 * execute, and a result string can be pushed back to the page by loading a javascript: URL that
 * calls a named callback. run records the call's serial and callback name before executing. That
 * lets callActivityResultToJs, fired later when a started activity returns, deliver its result to
 * the same callback.
 */
package com.solmetra.couqianmai.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * <p/>
 * 功能插件基类
 */
public abstract class BasePlugin {
    protected Activity mActivity;
    protected WebView webView;
    protected int serial;
    /**
     * 是否ActivityResultToJs中回调
     */
    private boolean isCallbackInActivityResult;
    private String jsCallback;
    private boolean isMultiInstance;

    public BasePlugin(Activity mActivity, WebView webView) {
        this.mActivity = mActivity;
        this.webView = webView;
        // init runs inside this super constructor, before any subclass field initializers, so a
        // subclass field given an initializer in its declaration is reassigned after init returns.
        init(mActivity, webView);
    }

    abstract void init(Activity mActivity, WebView webView);

    abstract String execute(String params);

    private void javaCallJs(int serial, String jsFunction, String params) {
        // With callback onImg and result abc this loads javascript:onImg('abc'); the result is
        // inserted as is between single quotes.
        webView.loadUrl("javascript:" + jsFunction + "('" + params + "');");
    }

    public String run(int serial, String params, String jsCallback) {
        this.serial = serial;
        this.jsCallback = jsCallback;
        String result = execute(params);
        // Calls back only when the callback name and result are non-null and the flag is on;
        // otherwise the result just goes back to the caller.
        if (jsCallback != null && result != null && isCallbackInActivityResult()) {
            javaCallJs(serial, jsCallback, result);
        }
        return result;
    }

    abstract String onActivityResult(int requestCode, int resultCode, Intent intent);

    protected void callActivityResultToJs(int requestCode, int resultCode, Intent intent) {
        String result = onActivityResult(requestCode, resultCode, intent);
        if (jsCallback != null && result != null) {
            javaCallJs(serial, jsCallback, result);
        }
    }

    protected boolean isCallbackInActivityResult() {
        return isCallbackInActivityResult;
    }

    public void setCallbackInActivityResult(boolean isCallbackInActivityResult) {
        this.isCallbackInActivityResult = isCallbackInActivityResult;
    }

    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public WebView getWebView() {
        return webView;
    }
}
