/*
 * Checks a server for a newer app version, offers an optional or forced update dialog, downloads
 * the package into the app's files directory and opens the system installer. checkUpdate sends the
 * request through QHttpClient with aHandler as the target, and aHandler compares the reported
 * version with the installed one to choose a dialog. Accepting opens a progress dialog and starts
 * downloadApkThread, which streams the file and posts progress and finish messages to handler; the
 * finish message triggers installAPK. The worker thread and the UI share progress, cancelUpdate,
 * fileSavePath, newversion and downLoadDialog.
 */
package com.priverix.ecampus.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.BaseDialog;
import com.priverix.ecampus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionService {

	/**
	 * Written by downloadApkThread before each DOWN message and read by handler to update the bar
	 * and the percent label.
	 */
	private int progress;
	/**
	 * Set by the cancel button in the download dialog; downloadApkThread checks it after each
	 * written chunk and leaves the loop, so no finish message and no install follow.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar progressBar;
	private TextView tv;
	/**
	 * 下载完成
	 */
	private static final int DOWN_FINISH = 0;
	/**
	 * 下载中
	 */
	private static final int DOWN = 1;

	/**
	 * 获取最新版本号 URL
	 */
	private String updateVersionURL;
	/**
	 * True when the check runs at startup: every "already latest" or failure outcome then calls
	 * toMain instead of showing a toast.
	 */
	private boolean isloading;
	private Activity activity;
	QHttpClient httpClient;

	public UpdateVersionService(String updateVersionURL, Activity activity,
			Boolean isload) {
		this.updateVersionURL = updateVersionURL;
		this.activity = activity;
		this.isloading = isload;
		httpClient = new QHttpClient(activity);
	}

	public void checkUpdate() {
		// aHandler expects msg.arg2 to be 200 for a usable reply and msg.obj to be a JSONObject or
		// null.
		httpClient.GetConnection(updateVersionURL, null, 0, aHandler);
	}

	/**
	 * 最新版本下载地址
	 */
	private String downUrl;

	/**
	 * 最新版本号
	 */
	private String newversion;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * constructing this service; construct the service on the main thread.
	 */
	private Handler aHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject returnObject;
			try {
				// Only arg2 equal to 200 is examined further; any other value falls to default and
				// is reported as no network connection.
				switch (msg.arg2) {
				case 200:
					// A null body, an empty version string and a version not newer than the
					// installed one all end the same way: toMain while loading, otherwise the
					// "latest version" toast.
					if (null == msg.obj) {
						if (isloading) {
							toMain(activity);
						} else {
							Toast.makeText(activity, "当前是最新版本！",
									Toast.LENGTH_SHORT).show();
						}
						break;
					}

					returnObject = (JSONObject) msg.obj;

					// getString throws JSONException if version, url or is_qiangzhi_update is
					// absent; the catch below only prints it, so no dialog or toast appears.
					newversion = returnObject.getString("version");
					if (newversion.equals("")) {
						if (isloading) {
							toMain(activity);
						} else {
							Toast.makeText(activity, "当前是最新版本！",
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// Kept in a field because downloadApkThread reads it later, on another thread.
					downUrl = QHttpClient.GetResURL(returnObject
							.getString("url"));
					String oldVersion = BaseActivity
							.getAppVersionName(activity);

					String ForceFlag = returnObject
							.getString("is_qiangzhi_update");

					// Example: server 1.10.0 against installed 1.9.3 gives 1 at the second segment
					// and shows a dialog; equal versions give -1 and take the "latest" branch.
					if (compareVersion(newversion, oldVersion) > 0) {
						String title = "发现新版本";
						String description = "是否更新？";
						// Only the exact string "1" forces the update; any other flag value offers
						// the dismissible dialog.
						if (ForceFlag.equals("1")) {
							description = "需要更新才能继续使用。";
							mustUpdateVersionDialog(title, description,
									newversion);
						} else {
							showUpdateVersionDialog(title, description,
									newversion);
						}
					} else {
						if (isloading) {
							toMain(activity);
						} else {
							Toast.makeText(activity, "当前是最新版本！",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					if (isloading) {
						toMain(activity);
					} else {
						Toast.makeText(activity, "无网络连接", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	// 强制更新版本提示窗口
	public void mustUpdateVersionDialog(String title, String content,
			String version) {
		// Made non-cancelable so the user must pick update or exit, and exit finishes the activity
		// through N_btn_finish.
		BaseDialog baseDialog = BaseDialog.getDialog(activity, "版本号:"
				+ version, title + "\n" + content, "更新", Y_btn, "退出",
				N_btn_finish);
		baseDialog.setCancelable(false);

		baseDialog.show();
	}

	// 更新版本提示窗口
	public void showUpdateVersionDialog(String title, String content,
			String version) {
		BaseDialog baseDialog = BaseDialog.getDialog(activity, "版本号:"
				+ version, title + "\n" + content, "更新", Y_btn, "稍候更新", N_btn);
		baseDialog.show();
	}

	android.content.DialogInterface.OnClickListener N_btn_finish = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.finish();
		}
	};

	// 按下更新确定
	android.content.DialogInterface.OnClickListener Y_btn = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dismisses the prompt first; showDownloadDialog then opens the progress dialog and
			// starts the download.
			showDownloadDialog();
		}
	};
	// 按下稍后更新
	android.content.DialogInterface.OnClickListener N_btn = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	/**
	 * Kept in a field so both the cancel button and downloadApkThread can dismiss it.
	 */
	private Dialog downLoadDialog;

	public void toMain(Activity activity) {

	}

	// 显示下载进度提示窗口
	protected void showDownloadDialog() {
		downLoadDialog = new Dialog(activity);
		downLoadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		downLoadDialog.setContentView(R.layout.downloaddialog);
		downLoadDialog.setCanceledOnTouchOutside(true);
		// progressBar and tv must be assigned before downloadApk starts the thread, because
		// handler writes to them on the first DOWN message.
		progressBar = (ProgressBar) downLoadDialog
				.findViewById(R.id.updateProgress);
		tv = (TextView) downLoadDialog.findViewById(R.id.tv);

		TextView btn1 = (TextView) downLoadDialog.findViewById(R.id.btn1);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling only sets the flag; the thread notices it after its current chunk,
				// closes the streams and leaves the partial file in place.
				downLoadDialog.dismiss();
				if (isloading) {
					toMain(activity);
				}

				cancelUpdate = true;
			}
		});
		downLoadDialog.show();
		downloadApk();
	}

	// 下载进度与下载完成的消息处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is unboxed as an Integer; downloadApkThread sets it only to DOWN or
			// DOWN_FINISH.
			switch ((Integer) msg.obj) {
			case DOWN_FINISH:
				Toast.makeText(activity, "文件下载完成,正在安装更新", Toast.LENGTH_SHORT)
						.show();
				installAPK();
				break;
			case DOWN:
				progressBar.setProgress(progress);
				tv.setText(progress + "%");
				break;
			}
		}
	};

	// 下载apk
	private void downloadApk() {
		downloadApkThread t1 = new downloadApkThread();
		t1.start();
	}

	// 安装apk
	private void installAPK() {
		File apkfile;
		// Returns silently if the path check throws or the file does not exist, so a cancelled or
		// failed download never reaches the installer.
		try {
			apkfile = getApkFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (!apkfile.exists()) {
			return;
		}
		// ACTION_VIEW with the package-archive MIME type opens the system installer;
		// FLAG_ACTIVITY_NEW_TASK lets it start outside this activity's task.
		Intent i = new Intent(Intent.ACTION_VIEW);
		System.out.println("filepath=" + apkfile.toString() + "  "
				+ apkfile.getPath());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		activity.startActivity(i);
		// The app kills its own process right after handing the file to the installer, so nothing
		// after this line runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void uninstallAPK() {
		// Asks the system to uninstall the package named in this fixed URI.
		Uri packageURI = Uri.parse("package:com.priverix.Newday");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		activity.startActivity(uninstallIntent);

	}

	private String fileSavePath;

	private File getApkFile() throws IOException {
		// Resolves fileSavePath/Newady-<newversion>.apk, so version 3.1 gives Newady-3.1.apk;
		// fileSavePath must already have been set by downloadApkThread.
		File dir = new File(fileSavePath);
		File apk = new File(dir, "Newady-" + newversion + ".apk");
		// The trailing separator keeps a sibling directory such as "files2" from passing the
		// prefix test for "files"; a version string with ".." or separators that resolves outside
		// the directory throws IOException.
		String base = dir.getCanonicalPath() + File.separator;
		if (!apk.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + apk.getName());
		}
		return apk;
	}

	public class downloadApkThread extends Thread {

		@Override
		public void run() {
			super.run();

			try {
				// 下载到应用自己的私有目录，其他应用无法替换安装包
				fileSavePath = activity.getFilesDir().getPath();
				URL url = new URL(downUrl);
				// 创建连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// mkdir creates only the last directory level and its result is ignored.
				File file = new File(fileSavePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = getApkFile();
				FileOutputStream fos = new FileOutputStream(apkFile);
				// 安装程序需能读取，但只有本应用能写
				apkFile.setReadable(true, false);
				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];
				// 写入到文件中
				do {
					int numread = is.read(buf);
					// Example of the percentage below: 512000 bytes read of a 1024000-byte length
					// gives (512000/1024000)*100 = 50.
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度

					Message message = new Message();
					// A DOWN message is posted after every read, at most 1024 bytes apart.
					message.obj = DOWN;
					handler.sendMessage(message);

					// read returns -1 at end of stream; the dialog is then dismissed and
					// DOWN_FINISH makes handler call installAPK.
					if (numread <= 0) {
						downLoadDialog.dismiss();
						// 下载完成
						Message message2 = new Message();
						message2.obj = DOWN_FINISH;
						handler.sendMessage(message2);

						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);// 点击取消就停止下载.
				// Reached after end of stream or after cancellation.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				// Errors are only printed, and the thread ends without posting DOWN_FINISH, so no
				// install starts.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 获得STAT_ID
	 */
	private String getSTAT_ID() {
		// Reads the STAT_ID meta-data entry as a String; if that lookup throws
		// NameNotFoundException the same lookup is repeated reading an int, and a second failure
		// returns null.
		String STAT_ID = null;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			STAT_ID = appInfo.metaData.getString("STAT_ID");
		} catch (PackageManager.NameNotFoundException e) {
			try {
				ApplicationInfo appInfo = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(),
								PackageManager.GET_META_DATA);
				STAT_ID = appInfo.metaData.getInt("STAT_ID") + "";
			} catch (PackageManager.NameNotFoundException e2) {
			}
		}

		return STAT_ID;
	}

	/**
	 * 比较版本大小
	 * 
	 * @param newversion
	 *            新版本号
	 * @param oldversion
	 *            旧版本号
	 * @return 新版本较大返回1，否则返回-1
	 */
	private int compareVersion(String newversion, String oldversion) {
		// Compares the first three numeric segments in order and stops at the first difference; 1
		// means the new version is strictly greater, and equal versions give -1 because the third
		// test uses <=, so 2.0.1 against 2.0.1 gives -1.
		String new_part_1 = versionPart(newversion, 0);
		String new_part_2 = versionPart(newversion, 1);
		String new_part_3 = versionPart(newversion, 2);

		String old_part_1 = versionPart(oldversion, 0);
		String old_part_2 = versionPart(oldversion, 1);
		String old_part_3 = versionPart(oldversion, 2);
		// parseInt throws NumberFormatException for a digit run beyond int range, and aHandler
		// catches only JSONException.
		if (Integer.parseInt(new_part_1) > Integer.parseInt(old_part_1)) {
			return 1;
		} else if (Integer.parseInt(new_part_1) < Integer
				.parseInt(old_part_1)) {
			return -1;
		} else { // =
			if (Integer.parseInt(new_part_2) > Integer
					.parseInt(old_part_2)) {
				return 1;
			} else if (Integer.parseInt(new_part_2) < Integer
					.parseInt(old_part_2)) {
				return -1;
			} else {
				if (Integer.parseInt(new_part_3) > Integer
						.parseInt(old_part_3)) {
					return 1;
				} else if (Integer.parseInt(new_part_3) <= Integer
						.parseInt(old_part_3)) {
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * 版本号第index段开头的数字，如"1.2.0-beta"第3段为"0"；缺少的段为"0"
	 */
	private static String versionPart(String version, int index) {
		// Removing everything from the first non-digit turns "v2" into an empty string and so "0",
		// and "12rc1" into "12"; compareVersion therefore always receives digits.
		String[] parts = version.split("\\.");
		String digits = index < parts.length ? parts[index].replaceFirst("\\D.*", "") : "";
		return digits.length() > 0 ? digits : "0";
	}

}
