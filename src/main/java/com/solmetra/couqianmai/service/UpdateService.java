/*
 * Checks a server for a newer app version and downloads, verifies and opens the update package,
 * each on a new background thread chosen in onStartCommand by an intent extra. A bound client gets
 * this instance through MyIBinder and registers an onApkDownloadListener, which receives the check
 * result, the download progress and the completion. The Version read by checkVersion stays in a
 * field and supplies the MD5 that the download path compares against, so a check should run before
 * a download. The package is saved under one external-storage folder and file name, built the same
 * way in three methods.
 */
package com.solmetra.couqianmai.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.solmetra.couqianmai.bean.Version;
import com.solmetra.couqianmai.common.Config;
import com.solmetra.couqianmai.util.NetworkUtils;
import com.solmetra.couqianmai.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @info 更新服务
 */
public class UpdateService extends Service {
	private static String TAG = "UpdateService";

	/**
	 * 标识传递进来要执行的操作
	 */
	public static String HANDLER_MESSAGE = "handler_message";
	/**
	 * Intent extra key whose string value selects the operation, UPDATA_CHECK or UPDATA_DOWNLOAD.
	 */
	public static String UPDATA_OPERATION = "update_operation";
	public static String UPDATA_CHECK = "update_check_version";
	public static String UPDATA_DOWNLOAD = "update_download_apk";
	public static String UPDATA_APK_MD5 = "updata_apk_md5";
	/**
	 * Boolean intent extra key; when it is false or absent, checkVersion passes a null message to
	 * the listener.
	 */
	public static String SHOW_VERSION_CHECK_MSG = "isShowVersionCheckMsg";
	
	/**
	 * handler what标识
	 */
	public static final int CHECK_VERSION_COMPLETE = 1;
	public static final int DOWNLOAD_COMPLETE = 2;

	/**
	 * Set by a bound client. When null, check and download results are dropped, and a freshly
	 * downloaded file is neither verified nor opened.
	 */
	private onApkDownloadListener mApkDownloadListener;
	/**
	 * Last version read from the server; its apkMd5 is the reference for both the cached-file
	 * check and the post-download check.
	 */
	private Version version;

	/**
	 * 版本检测地址
	 */
	private String VersionURL = Config.HOST_ADDRESS + "/?/android/ajax/getversion";
	
	/**
	 * apk下载地址
	 */
	private String ApkDownloadURL = Config.HOST_ADDRESS + "/statics/uploads/androidapp/Cqm.apk";

	/**
	 * 版本检测时提示信息
	 */
	private String versionCheckMsg = null;
	/**
	 * Read again from each start intent, so the latest start command decides whether messages are
	 * shown.
	 */
	private boolean isShowVersionCheckMsg = false;
	
	/**
	 * 下载进度
	 */
	private int progress = 0;

	/**
	 * 是否正在下载中
	 */
	private boolean isDownloading = false;

	private IBinder mBinder = new MyIBinder();

	/**
	 * 返回此service实例
	 */
	public class MyIBinder extends Binder {
		/**
		 * Lets a client in the same process call setApkDownloadListener and isDownloading directly
		 * on this instance.
		 */
		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	public UpdateService() {
	}

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent starts no work.
		if (intent != null) {
			String operation = intent.getStringExtra(UPDATA_OPERATION);
			isShowVersionCheckMsg = intent.getBooleanExtra(SHOW_VERSION_CHECK_MSG, false);
			if (operation.equals(UPDATA_CHECK)) {
				// Each operation runs on a new thread to keep network work off the main thread, so
				// two start commands can run at the same time.
				new Thread(
						new Runnable() {
							@Override
							public void run() {
								checkVersion();
							}
						}).start();
			} else if (operation.equals(UPDATA_DOWNLOAD)) {
				new Thread(
						new Runnable() {
							@Override
							public void run() {
								downloadApk();
							}
						}).start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void checkVersion() {
		boolean isNeedToUpdate = false;
		version = null;
		version = this.getServerVersion();
		if (version != null) {
			// Compares the installed versionCode with the server's. Installed 5 against server 6
			// flags an update and leaves the message null. 6 against 6 sets the up-to-date
			// message. When version is null, no update is flagged and the message from
			// getServerVersion stands.
			if (Tools.getVersionCode(UpdateService.this) < version
					.getVersionCode())
				isNeedToUpdate = true;
			else if (Tools.getVersionCode(UpdateService.this) >= version
					.getVersionCode()) {
				versionCheckMsg = "已是最新版本";
			}
		}
		if(isShowVersionCheckMsg == false)
			versionCheckMsg = null;
		// The listener is called on this worker thread.
		if(mApkDownloadListener != null){
			mApkDownloadListener.versionCheck(isNeedToUpdate, version, versionCheckMsg);
		}
	}

	/**
	 * Sends one GET and expects JSON with a state field plus a msg object holding versionCode,
	 * apkMd5, versionName and updateMsg. It returns null and leaves a status message in
	 * versionCheckMsg on a non-200 status, on a state other than 1, or on any exception.
	 */
	private Version getServerVersion() {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(VersionURL);
		Version version = null;
		versionCheckMsg = null;

		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(
							entity.getContent(), "UTF-8");
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					StringBuilder result = new StringBuilder();
					String line;
					// readLine drops line breaks, which does not change the parsed JSON.
					while ((line = bufferedReader.readLine()) != null)
						result.append(line);
					JSONObject json = new JSONObject(
							new JSONTokener(result.toString()));
					if (json != null) {
						int state = json.getInt("state");
						if (1 == state) {
							JSONObject jVersion = json.getJSONObject("msg");
							version = new Version();

							version.setVersionCode(jVersion
									.getInt("versionCode"));
							version.setApkMd5(jVersion.getString("apkMd5"));
							version.setVerisionName(jVersion
									.getString("versionName"));
							version.setUpdateMsg(jVersion
									.getString("updateMsg"));
						} else {
							versionCheckMsg = "出错了";
						}

					}
				}
			} else {
				versionCheckMsg = "检查更新开了小差";
			}

		} catch (Exception e) {
			// Any failure lands here, including a malformed body or a missing key. The message is
			// replaced by a network-specific one when no network is available.
			e.printStackTrace();
			version = null;
			versionCheckMsg = "出错了";
			// 网络连接错误处理
			if (NetworkUtils.isNetworkAvailable(UpdateService.this) == false) {
				versionCheckMsg = "请检查网络";
			}
		}

		finally {
			// 用完一定要关闭连接
			client.getConnectionManager().shutdown();
		}

		return version;
	}

	/**
	 * When a saved file already matches the server MD5, it is opened and reported as a success
	 * with a null uri. Otherwise the package is streamed to disk. It counts as downloaded only if
	 * the byte count equals Content-Length and the file's MD5 matches.
	 */
	private void downloadApk() {
		// 下载之前先检查本地是否存在下载好的apk
		if (isDowndloadBefore()) {
			downloadComplete();
			if(mApkDownloadListener != null){
				mApkDownloadListener.complete(true, null);
			}
		}else{
		
		// Stays true until the finally block, whether the download succeeds or fails.
		setDownloading(true);
		progress = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(ApkDownloadURL);
		boolean isDownload = false;
		HttpParams params = new BasicHttpParams();
		// Milliseconds: 2 seconds to connect, and 120 seconds of read inactivity before failing.
		Integer CONNECTION_TIMEOUT = 2000;
		Integer SO_TIMEOUT = 120000;
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT.intValue());
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
				SO_TIMEOUT.intValue());
		get.setParams(params);
		try {
			HttpResponse response = client.execute(get);
			response.setParams(params);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				if (mApkDownloadListener != null)
					mApkDownloadListener.progress(0);

				File path = new File(Environment.getExternalStorageDirectory()
						+ "/couqianmai");
				if (path.exists() == false) {
					path.mkdirs();
				}
				File file = new File(path, Config.UPDATE_SAVENAME);

				// Overwrites any earlier file of the same name.
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int count = 0;
				int lastProgress = 0; 

				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;

					Log.i("download count", count + "");
					if (mApkDownloadListener != null) {
						// Reports only when the percentage passes the last reported value by more
						// than one point. With length 1,000,000, 25,000 bytes gives 2.5 and
						// reports 2; 30,100 bytes then gives 3.01 and reports 3. An unknown length
						// of -1 makes the ratio negative, so nothing is reported after 0.
						if (count * 100.0 / length - lastProgress > 1) {
							lastProgress = (int) (count * 100.0 / length);
							mApkDownloadListener.progress(lastProgress);
						}
					}
				}

				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}

				// A short read or an unknown length leaves isDownload false.
				if (length == count) {
					isDownload = true;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
			// Verification and opening the installer happen only when a listener is registered.
			if (mApkDownloadListener != null) {
				Uri uri = null;
				if (isDownload) {
					try {
						File apkFile =  new File(Environment.getExternalStorageDirectory() + "/couqianmai", Config.UPDATE_SAVENAME);
						// uri is set before the MD5 comparison, so a mismatch still reports the
						// file uri together with false.
						uri = Uri.fromFile(apkFile);
						if (version.getApkMd5().equalsIgnoreCase(
								Tools.getMd5ByFile(apkFile))) {
							downloadComplete();
						} else
							isDownload = false;
					} catch (FileNotFoundException e) {
						isDownload = false;
						e.printStackTrace();
					}
				}
				mApkDownloadListener.complete(isDownload, uri);
			}
			setDownloading(false);
		}
		}
	}

	/**
	 * Any exception, such as a missing file or a null version, counts as not downloaded.
	 */
	private boolean isDowndloadBefore() {
		boolean isDowndloadBefore = false;
		try {
			File apkFile = new File(Environment.getExternalStorageDirectory() + "/couqianmai", Config.UPDATE_SAVENAME);
			if (version.getApkMd5().equalsIgnoreCase(
					Tools.getMd5ByFile(apkFile))) {
				isDowndloadBefore = true;
				Log.i("apkdownload", "已下载过");
			}
		} catch (Exception e) {
			isDowndloadBefore = false;
		}
		return isDowndloadBefore;
	}

	private void downloadComplete() {
			// Opens the saved file with the package-archive MIME type so the system installer
			// handles it. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
			// a service context.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File apkfile = new File(Environment.getExternalStorageDirectory()
					+ "/couqianmai", Config.UPDATE_SAVENAME);

			intent.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			startActivity(intent);
	}

	public onApkDownloadListener getmApkDownloadListener() {
		return mApkDownloadListener;
	}

	public void setApkDownloadListener(onApkDownloadListener mApkDownloadListener) {
		this.mApkDownloadListener = mApkDownloadListener;
	}
	
	/**
	 * Callbacks arrive on the worker threads started in onStartCommand. progress receives a whole
	 * percentage of Content-Length.
	 */
	public interface onApkDownloadListener {
		void progress(int p);
		void complete(boolean isDowndloadSuccess, Uri apkUri);
		void versionCheck(boolean isNeedToUpdate, Version version, String versionCheckMsg);
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}


}
