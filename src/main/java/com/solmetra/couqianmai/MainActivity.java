/*
 * Hosts a mobile web site in a WebView and runs the app update cycle around it. Pages load from
 * the intent's "loadUrl" extra or a deep-link "url" parameter, both in onCreate and in
 * onNewIntent. Page events toggle network-image blocking, BaseActivity's simple progress popup,
 * analytics page tracking and WebViewHelper's error page. Updates go through UpdateService: the
 * activity binds to it, registers a listener on connection and starts a check two seconds later.
 * It then shows dialogs and progress notifications, and unbinds once no download is running. The
 * menu and back keys open an action sheet, navigate history or ask to exit.
 */
package com.solmetra.couqianmai;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.solmetra.couqianmai.bean.Version;
import com.solmetra.couqianmai.common.Config;
import com.solmetra.couqianmai.common.WebViewHelper;
import com.solmetra.couqianmai.service.UpdateService;
import com.solmetra.couqianmai.util.Tools;

public class MainActivity extends BaseActivity {
	public static Handler mHandler;
	private WebView webview;
	private String WEBHTTP = Config.HOST_ADDRESS + "/?/mobile/mobile";
	private WebViewHelper mWebViewHelper;
	/**
	 * lastUrl feeds analytics page tracking in onPageStarted; an empty value means no page has
	 * started yet.
	 */
	private String lastUrl = "", lastFailingUrl = "";
	private ServiceConnection conn;
	private Handler handler;
	private UpdateService updateService;
	private NotificationManager notifiMng;
	/**
	 * Shared by every download notification, so each progress update replaces the previous one and
	 * a successful download can cancel it.
	 */
	private final int downloadNotifiId = 1;
	private boolean canAddWin = false;

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		notifiMng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建handler
		handler = new Handler(getMainLooper());
		webview = findViewById(R.id.webview);
		webview.setWebViewClient(new CCWebViewClient());
		mWebViewHelper = new WebViewHelper(this, webview, WEBHTTP);
		CookieManager.getInstance().setAcceptCookie(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(this).onAppStart();

		// Runs before the update setup, so a URL from a notification or link starts loading first.
		loadUrl();
		initUpdateConfig();
	}

	protected void onNewIntent(Intent intent) {
		// Replaces the activity's intent first because loadUrl reads getIntent(); otherwise the
		// original launch intent's URL would be loaded again.
		setIntent(intent);
		super.onNewIntent(intent);
		loadUrl();
	};

	public void loadUrl() {
		String url = getIntent().getStringExtra("loadUrl");
		Uri uriData = getIntent().getData();
		if (webview != null) {
			if (url != null) {
				if (isWebUrl(url)) {
					webview.loadUrl(url);
				}
			} else if (uriData != null) {
				// A deep link is followed only when its url parameter is http(s) and has the same
				// host as WEBHTTP; a url on any other host is ignored.
				url = uriData.getQueryParameter("url");
				if (isWebUrl(url) && Uri.parse(WEBHTTP).getHost().equals(Uri.parse(url).getHost())) {
					webview.loadUrl(url);
				}
			}
		}
	}

	/**
	 * Returns false for null, relative or non-http(s) URLs.
	 */
	private static boolean isWebUrl(String url) {
		return url != null
				&& (url.startsWith("http://") || url.startsWith("https://"));
	}

	public void initUpdateConfig() {
		Intent service = new Intent(this, UpdateService.class);
		// The download listener is registered only once the binding connects, and all service
		// callbacks arrive through it.
		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				updateService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				updateService = ((UpdateService.MyIBinder) service).getService();
				updateService
						.setApkDownloadListener(new UpdateService.onApkDownloadListener() {
							@Override
							public void versionCheck(boolean needToUpdate,
									Version version, String versionCheckMsg) {
								// With an update, a left-aligned dialog offers "not now", which
								// unbinds, and "update now". Before starting the service with the
								// download operation, "update now" requires the storage card and
								// that no download is already running.
								if (needToUpdate) {
									String content = "发现新版本:"
											+ version.getVerisionName()
											+ "\n\n更新内容：\n"
											+ version.getUpdateMsg();
									Tools.showSimpleDialog(MainActivity.this, Gravity.LEFT,
											content, "暂不更新", "马上更新",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													stopUpdateService();
												}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (!Tools
															.checkSDcard(MainActivity.this)) {
														Toast.makeText(
																MainActivity.this,
																"请插入内存卡",
																Toast.LENGTH_LONG)
																.show();
													} else if (updateService
															.isDownloading()) {
														Toast.makeText(
																MainActivity.this,
																"正在下载，请稍等",
																Toast.LENGTH_LONG)
																.show();
													} else {
														Intent intentToDownload = new Intent(
																MainActivity.this,
																UpdateService.class);
														intentToDownload
																.putExtra(
																		UpdateService.UPDATA_OPERATION,
																		UpdateService.UPDATA_DOWNLOAD);
														startService(intentToDownload);
													}
												}
											});
								} else {
									// Without an update the service is unbound at once, and a
									// non-null check message is toasted.
									stopUpdateService();
									if (versionCheckMsg != null) {
										Tools.ToastInThread(MainActivity.this,
												versionCheckMsg,
												Toast.LENGTH_LONG);
									}
								}
							}

							@Override
							public void complete(boolean isSuccess, Uri uri) {
								// On failure the notification shows a failure text, and on success
								// it is removed; either way stopUpdateService then unbinds if no
								// download is running.
								if (isSuccess == false) {
									Tools.ToastInThread(MainActivity.this, "下载失败",
											Toast.LENGTH_LONG);
									showDownloadNotification("下载失败");
								} else {
									notifiMng.cancel(downloadNotifiId);
								}
								stopUpdateService();
							}

							@Override
							public void progress(int progress) {
								// Each call rebuilds the notification under the same id; e.g.
								// progress 42 gives text ending in "42%".
								showDownloadNotification("正在下载，已下载"
										+ progress + "%");
							}
						});
			}
		};
		bindService(service, conn, Context.BIND_AUTO_CREATE);
		// The first check starts two seconds after binding and passes false, so
		// SHOW_VERSION_CHECK_MSG is not added.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkUpdate(false);
			}
		}, 2000);
	}

	/**
	 * Starts UpdateService with the check operation; the menu's manual check passes true to add
	 * SHOW_VERSION_CHECK_MSG to the intent.
	 */
	public void checkUpdate(boolean isShowCheckMsg) {
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra(UpdateService.UPDATA_OPERATION, UpdateService.UPDATA_CHECK);
		if (isShowCheckMsg) {
			intent.putExtra(UpdateService.SHOW_VERSION_CHECK_MSG, true);
		}
		startService(intent);
	}

	public void showDownloadNotification(String content) {
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT lets repeated calls
		// reuse one pending intent with request code 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle("凑钱买更新").setContentText(content)
				.setSmallIcon(R.drawable.ic_launcher_notifi_small)
				.setContentIntent(pendingIntent).build();
		notifiMng.notify(downloadNotifiId, notification);
	}

	public void stopUpdateService() {
		try {
			// Unbinding is skipped while a download runs, and needs both updateService and conn to
			// be set.
			if (updateService != null && conn != null) {
				if (updateService.isDownloading() == false) {
					unbindService(conn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		// 按系统版本决定是否自动加载图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean out = false;
		// The menu key opens an action sheet with a manual update check and an exit item;
		// returning false leaves the key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new ActionSheetDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("检查更新", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Toast.makeText(MainActivity.this, "检查版本中...",
											Toast.LENGTH_LONG).show();
									checkUpdate(true);
								}
							})
					.addSheetItem("退出凑钱买", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									finish();
								}
							}).show();
			return out;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack())
				|| (keyCode == KeyEvent.KEYCODE_BACK && (webview.getUrl()
						.equals(WEBHTTP) || webview.getUrl().equals(
						WEBHTTP + "/")))) {
			// Reached when there is no history or the page is WEBHTTP with or without a trailing
			// slash, so back on the start page asks to exit even if history exists; execution then
			// continues below and returns false.
			Tools.showSimpleDialog(MainActivity.this, Gravity.CENTER, "确定退出应用",
					"取消", "确定", null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} else if ((keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack())) {
			// The error page is hidden before going back so the previous page is visible;
			// returning true consumes the key.
			if (mWebViewHelper.isErrorPageShowing()) {
				mWebViewHelper.hidErrorPage();
			}
			webview.goBack();
			return true;
		}
		// For other keys, and after the exit dialog, any error page is hidden when the WebView has
		// child views.
		if (webview.getChildCount() > 0) {
			mWebViewHelper.hidErrorPage();
		}
		return out;
	}

	protected void onResume() {
		super.onResume();
		if (!canAddWin) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canAddWin = true;
				}
			}, 1000);
		}
		// Analytics page tracking is paired with onPause, both using the WebView's current URL.
		MobclickAgent.onPageStart(webview.getUrl());
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(webview.getUrl());
		MobclickAgent.onPause(this);
	};

	protected void onDestroy() {
		// Unbinds before destruction unless a download is still running.
		stopUpdateService();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result is forwarded to the helper regardless of request code.
		mWebViewHelper.setActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	};

	private class CCWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This exact address is redirected to WEBHTTP instead of being loaded.
			if (url.equals("http://www.webshop.example/?")) {
				view.loadUrl(WEBHTTP);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Network images were blocked in onPageStarted; unblocking them here lets them load
			// after the page, and the progress popup is hidden.
			view.getSettings().setBlockNetworkImage(false);
			hideSimpleProgressWindow();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			view.getSettings().setBlockNetworkImage(true);
			// The first page start has no previous page to end, so analytics is skipped; later
			// starts end the last page and begin the new one.
			if (lastUrl.length() > 0) {
				MobclickAgent.onPageEnd(lastUrl);
				MobclickAgent.onPageStart(url);
			}
			lastUrl = url;
			showSimpleProgressWindow();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// One specific cache-miss error on the cart pay address runs a shell input command and
			// returns without showing the error page or reporting it.
			if (errorCode == ERROR_UNKNOWN
					&& description.equalsIgnoreCase("net::ERR_CACHE_MISS")
					&& failingUrl
							.equals("http://www.webshop.example/?/mobile/cart/pay")) {
				try {
					Runtime.getRuntime().exec("input keyevent 4");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// Other errors show the helper's error page and send the code, description and failing
			// URL to analytics.
			mWebViewHelper.showErrorPage();
			lastFailingUrl = failingUrl;
			MobclickAgent.reportError(MainActivity.this,
					"errorCode:" + errorCode + "  description:" + description
							+ "  failingUrl:" + failingUrl);
		}
	}
}
