/*
 * Runs update checking and installing as one chain. checkUpdate starts CheckAsyncTask, whose
 * background step stores the server's latest version code and package URL in fields. On the main
 * thread that code is compared with the installed one, and a prompt is shown if the server's is
 * newer. Accepting the prompt opens a progress dialog and starts DownloadAsyncTask, which streams
 * the package to app storage and hands the file to the system installer. The dialog sets
 * cancelUpdate on the main thread, and the download loop polls it on the worker thread.
 */
package com.ralridor.tax_services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralridor.tax_services.service.MyHttp;
import com.ralridor.tax_services.utils.Variable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 软件更新：向后台查询最新版本，比较已安装版本，下载安装包并交给安装程序
 */
public class UpdateManager {
	private Context mContext;
	/** 服务器上的最新版本号 */
	private int serverVersionCode;
	/** 安装包下载地址 */
	private String apkUrl;
	/** 下载进度条 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/** 是否取消下载 */
	private boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查软件更新
	 */
	public void checkUpdate() {
		new CheckAsyncTask().execute();
	}

	/**
	 * 得到已安装软件的版本号
	 */
	private int getVersionCode() {
		try {
			// Returns 0 when the lookup fails, so any positive server version then counts as
			// newer.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 向后台查询最新版本，0 成功，1 失败
	 */
	private int getServerVersion() {
		String url = "http://" + Variable.HOST + "/TaxService/GetVersionAction";
		MyHttp myHttp = new MyHttp();
		try {
			// A network failure, a non-JSON body, a missing key or a ret other than SUCCESS all
			// fall through to FAILED. The fields are only written after ret matches SUCCESS.
			JSONObject jsonObject = new JSONObject(myHttp.httpGet(url));
			if (jsonObject.getInt("ret") == Variable.SUCCESS) {
				JSONObject data = jsonObject.getJSONObject("data");
				serverVersionCode = data.getInt("versionCode");
				apkUrl = data.getString("apkUrl");
				return Variable.SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Variable.FAILED;
	}

	/**
	 * 显示更新提示对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新")
				.setMessage("检测到新版本，立即更新吗？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Dismissing alone would not stop the download. The flag makes the loop
						// stop after its current buffer.
						cancelUpdate = true;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelUpdate = true;	// 返回键同"取消"
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The download starts only after the dialog and mProgress exist, because progress updates
		// write to mProgress.
		new DownloadAsyncTask().execute();
	}

	/**
	 * 交给系统安装程序
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Required because mContext need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	class CheckAsyncTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			return getServerVersion();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != Variable.SUCCESS) {
				Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_LONG).show();
			} else if (serverVersionCode > getVersionCode()) {
				showNoticeDialog();
			} else {
				Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 下载安装包，返回下载好的文件，失败或取消时为 null
	 */
	class DownloadAsyncTask extends AsyncTask<Object, Integer, File> {

		@Override
		protected File doInBackground(Object... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File apkFile = new File(mContext.getExternalFilesDir(null), "tax_services.apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				// Reading ends at end of stream, when read returns -1, or as soon as cancelUpdate
				// is seen set.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// The float cast avoids integer division. For example, 512 of 1024 bytes gives
					// 0.5 × 100 = 50, where int division would stay 0 until the last byte.
					publishProgress((int) (((float) count / length) * 100));
				}
				fos.close();
				is.close();
				conn.disconnect();
				// Failure and cancellation both return null. onPostExecute tells them apart by
				// checking cancelUpdate.
				return cancelUpdate ? null : apkFile;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			mDownloadDialog.dismiss();
			if (apkFile != null) {
				installApk(apkFile);
			} else if (!cancelUpdate) {
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
