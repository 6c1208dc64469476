/*
 * Static helpers used across the app. They cover a private shared-preferences store keyed by
 * strings, dialog and toast helpers that move to the main thread, storage and package checks, a
 * streaming MD5 of a file, a Uri-to-path lookup, and the host name taken from Config.HOST_ADDRESS.
 * The helpers keep no state of their own; preference reads and writes share the one file named by
 * PREFS_NAME.
 */
package com.solmetra.couqianmai.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetra.couqianmai.common.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Tools {
	private static final String PREFS_NAME = "cqm";

	/**
	 * 弹出窗依附的根视图
	 */
	public static View getRootView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	public static String getMsg(Context context, String key) {
		// Returns null for a key that was never set.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setMsg(Context context, String key, String value) {
		// commit() writes to disk before returning, unlike apply().
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 两个按钮的提示框，可在任意线程调用。点击按钮关闭提示框并执行对应的监听（不为null时）
	 */
	public static void showSimpleDialog(final Activity activity, final int gravity, final String content,
			final String leftText, final String rightText, final View.OnClickListener left,
			final View.OnClickListener right) {
		// The builder and show must run on the UI thread, so the whole construction is posted
		// there. Called from a worker thread, this returns before the dialog exists.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The message view exists only once show() has built the dialog, so its gravity is
				// set after show. Left maps to the negative button and right to the positive one.
				AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(content)
						.setNegativeButton(leftText, listenerOf(left))
						.setPositiveButton(rightText, listenerOf(right)).show();
				((TextView) dialog.findViewById(android.R.id.message)).setGravity(gravity);
			}
		});
	}

	/**
	 * Adapts a view listener to the dialog callback and passes it the pressed button. AlertDialog
	 * closes itself on any button press, so a null listener simply lets the dialog close.
	 */
	private static DialogInterface.OnClickListener listenerOf(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
	}

	/**
	 * 在任意线程显示Toast
	 */
	public static void ToastInThread(final Context context, final String text, final int duration) {
		// Posting through a main-looper Handler works from any thread, including one without its
		// own looper, which Toast.makeText would otherwise need.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * 是否有可用的SD卡
	 */
	public static boolean checkSDcard(Context context) {
		// Only a read-write mount gives true; a read-only mount reports a different state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getVersionCode(Context context) {
		try {
			// Any failure, such as the package not being found, is logged and reported as 0, which
			// is lower than any positive version code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 文件的MD5（十六进制小写）
	 */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		// The file is opened outside the try, so a missing file throws FileNotFoundException to
		// the caller instead of returning null.
		InputStream in = new FileInputStream(file);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB chunks, so a large file is never held in memory all at once.
			while ((n = in.read(buf)) != -1) {
				md5.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				// Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
				// digest. A negative byte prints unsigned, so -1 becomes ff.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uri对应的文件路径（file和content两种）
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a plain path, the same as a file Uri.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Content Uris are resolved through the media DATA column, and the first row wins. No
			// row, or a null cursor, leaves the result null.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		// Any other scheme also falls through to null.
		return path;
	}

	/**
	 * 商城域名，用于Cookie
	 */
	public static String getDomain() {
		// Reads HOST_ADDRESS at call time, so a reassigned value is picked up. An address with no
		// host yields null.
		return Uri.parse(Config.HOST_ADDRESS).getHost();
	}
}
