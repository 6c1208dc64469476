/*
 * Dispatches JavaScript calls to plugin objects by name. The constructor reads R.xml.config into
 * pluginMap, mapping each plugin element's name attribute to a class name. callPlugin reuses a
 * cached instance or builds one by reflection through its (Activity, WebView) constructor, runs
 * it, and caches it unless it is multi-instance. The last plugin run stays in plugin, so the host
 * activity can forward activity results to it through setActivityResult.
 */
package com.solmetra.couqianmai.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solmetra.couqianmai.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 调用分发器
 */
public class JsBridge {
    private final String TAG = "JsBridge";
    private Map<String, String> pluginMap = new HashMap<String, String>();
    private Map<String, BasePlugin> functionList = new HashMap<String, BasePlugin>();
    private BasePlugin plugin;
    private Activity mActivity;
    private WebView mWebView;

    public JsBridge(Activity mActivity, WebView mWebView) {
        this.mActivity = mActivity;
        this.mWebView = mWebView;
        initConfig();
    }

    private void initConfig() {
        XmlResourceParser xrp = mActivity.getResources().getXml(R.xml.config);
        try {
            // Walks parse events until END_DOCUMENT; a repeated name keeps the later class, and a
            // parse error is logged while the entries read so far remain.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xrp.getName().equals("plugin")) {
                        String reqName = xrp.getAttributeValue(null,"name");
                        String reqClass = xrp.getAttributeValue(null,"value");
                        pluginMap.put(reqName,reqClass);
                    }
                }
                xrp.next();
            }
        } catch (Exception e) {
            Log.i(TAG,"功能配置加载失败！");
            e.printStackTrace();
        }
        xrp.close();
    }

    /**
     * 调用插件
     * @param serial        传入异步样式调用序号
     * @param pluginName    调用功能名（Key）
     * @param params        传入的参数
     * @param jsCallback    传入回调（若有）
     * @return
     */
    @JavascriptInterface
    public String callPlugin(int serial, String pluginName, String params, String jsCallback) {
        // Returned straight to the JavaScript caller; null for an unknown name, a reflection
        // failure or a plugin whose execute returns null.
        String sycnResult = null;
        if (pluginMap.containsKey(pluginName)) {
            //单例模式，复用同一个功能
            if (functionList.containsKey(pluginName)) {
                // A cached instance keeps its fields from earlier calls.
                plugin = functionList.get(pluginName);
                sycnResult = plugin.run(serial, params, jsCallback);
            } else {
                //反射类类名实例化对象
                Class<?> c;
                try {
                    c = Class.forName(pluginMap.get(pluginName));
                    // Every configured class needs a constructor taking (Activity, WebView); a
                    // missing class or constructor, or a class that is not a BasePlugin, is caught
                    // and yields null.
                    Constructor<?> mConstructor = c.getDeclaredConstructor(Activity.class, WebView.class);
                    plugin = (BasePlugin) mConstructor.newInstance(mActivity, mWebView);
                    sycnResult = plugin.run(serial, params, jsCallback);
                    // Checked after run, so a plugin may set its multi-instance flag in init or
                    // execute.
                    if (!plugin.isMultiInstance()) {
                        functionList.put(pluginName, plugin); //列表中注册
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG,"无此功能：" + pluginName + "请在添加此plugin并在Config中配置");
        }
        return sycnResult;
    }


    public void setActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results go to whichever plugin callPlugin ran last, so a call to another plugin in
        // between redirects them; before any call this does nothing.
        if (plugin != null) {
            plugin.callActivityResultToJs(requestCode, resultCode, intent);
        }
    }
}
