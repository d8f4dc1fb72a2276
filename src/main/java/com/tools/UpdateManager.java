/*
 * Runs the client update flow: checkUpdateInfo shows a dialog, where "later" or cancelling calls
 * the listener's closeLogin, and "update now" shows a progress dialog, reports downLoading and
 * starts a background download. The download thread writes the package under ConstVar.filePath and
 * posts percent updates to a main-looper handler. When it finishes, the main thread closes the
 * progress dialog and either shows a failure toast and calls closeLogin, or calls downLoadOver and
 * opens the installer. Both dialogs are built once and shown again on later calls, and every
 * listener call is skipped while no listener is set.
 */
package com.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 客户端自动更新: 提示框(立即更新/以后再说), 下载安装包到ConstVar.filePath并显示进度,
 * 下载完后打开安装界面。状态通过UpdateListener告诉登录界面。
 */
public class UpdateManager {
	public interface UpdateListener {
		/** 取消更新(或下载失败) */
		void closeLogin();

		/** 开始下载 */
		void downLoading();

		/** 下载完成 */
		void downLoadOver();
	}

	private Context context;
	private String apkUrl;
	private String serverVersion;
	private UpdateListener listener;
	private AlertDialog noticeDialog;
	private ProgressDialog downloadDialog;
	/**
	 * Bound to the main looper so the download thread can update the dialogs and call the listener
	 * through post().
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkUrl, String serverVersion) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.serverVersion = serverVersion;
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public void checkUpdateInfo() {
		showNoticeDialog();
	}

	/** 显示(或重新显示)更新提示框 */
	public void showNoticeDialog() {
		// Built once, so the version text is the one known at the first call.
		if (noticeDialog == null) {
			noticeDialog = new AlertDialog.Builder(context).setTitle("软件版本更新")
					.setMessage("发现新版本 " + serverVersion + ",是否现在更新?")
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startDownload();
						}
					}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Choosing "later" and cancelling the dialog both end in closeLogin.
							closeLogin();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							closeLogin();
						}
					}).create();
		}
		noticeDialog.show();
	}

	/** 显示(或重新显示)下载进度框 */
	public void showDownload() {
		if (downloadDialog == null) {
			downloadDialog = new ProgressDialog(context);
			downloadDialog.setTitle("正在下载新版本");
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setMax(100);
			// Touches outside the dialog do not close it.
			downloadDialog.setCanceledOnTouchOutside(false);
		}
		downloadDialog.show();
	}

	private void closeLogin() {
		if (listener != null) {
			listener.closeLogin();
		}
	}

	private void startDownload() {
		showDownload();
		if (listener != null) {
			listener.downLoading();
		}
		new Thread("UpdateDownload") {
			public void run() {
				// Blocks this worker thread; the main thread only sees the resulting File or null.
				final File apk = download();
				handler.post(new Runnable() {
					public void run() {
						if (downloadDialog != null) {
							downloadDialog.dismiss();
						}
						// On failure the installer is never opened, and the listener gets
						// closeLogin instead of downLoadOver.
						if (apk == null) {
							Toast.makeText(context, "下载更新包失败!", Toast.LENGTH_SHORT).show();
							closeLogin();
							return;
						}
						if (listener != null) {
							listener.downLoadOver();
						}
						install(apk);
					}
				});
			}
		}.start();
	}

	/** 下载安装包, 失败返回null */
	private File download() {
		HttpURLConnection conn = null;
		try {
			File dir = new File(ConstVar.filePath);
			dir.mkdirs();
			// The name comes from the server version, so version "1.2" writes mahjong_1.2.apk and
			// replaces any earlier file of that name.
			File apk = new File(dir, "mahjong_" + serverVersion + ".apk");
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength gives -1 when the size is unknown, which makes every percent -1.
			final int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n, done = 0, shown = -1;
			try {
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// The long multiply avoids int overflow past about 21 MB; total 2000 with done
					// 1000 gives 50, and shown limits posts to one for each change in percent.
					final int percent = total > 0 ? (int) (done * 100L / total) : -1;
					if (percent != shown) {
						shown = percent;
						handler.post(new Runnable() {
							public void run() {
								if (downloadDialog != null) {
									downloadDialog.setProgress(percent);
								}
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return apk;
		} catch (Exception e) {
			Debugs.debug("UpdateManager download err: " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Exceptions from starting the installer are only logged; the caller has already
			// reported downLoadOver.
			i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			Debugs.debug("UpdateManager install err: " + e.toString());
		}
	}
}
