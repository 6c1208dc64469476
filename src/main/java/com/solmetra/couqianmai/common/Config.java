/*
 * Static settings shared across the app. HOST_ADDRESS is not final, so tests reassign it to a
 * local server's address before starting the app.
 */
package com.solmetra.couqianmai.common;

/**
 * 全局配置
 */
public class Config {
	/**
	 * 商城地址，运行或测试时可指向本机的服务器
	 */
	public static String HOST_ADDRESS = "http://www.webshop.example";

	/**
	 * 下载的安装包保存文件名
	 */
	public static final String UPDATE_SAVENAME = "Cqm.apk";

	/**
	 * QQ分享
	 */
	public static final String app_id_qq = "YOUR_QQ_APP_ID";
	public static final String app_key_qq = "YOUR_QQ_APP_KEY";
}
