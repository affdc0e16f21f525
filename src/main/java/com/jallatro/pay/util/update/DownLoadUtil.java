package com.jallatro.pay.util.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownLoadUtil {
	private static DownLoadUtil dlu = new DownLoadUtil();

	public static DownLoadUtil getInstance() {
		return dlu;
	}

	public final static String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/xoupdate";

	public void downLoadAPK(TgGameBean gb3, Context ct) {
		DownloadManager manger = (DownloadManager) ct
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(gb3.getApkUrl());
		String apkname = gb3.getTitle();
		DownloadManager.Request down = new DownloadManager.Request(uri);
		down.setShowRunningNotification(true);
		down.setTitle(apkname);
		down.setVisibleInDownloadsUi(true);
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		down.setAllowedOverRoaming(true);
		down.setMimeType("application/vnd.android.package-archive");
		down.allowScanningByMediaScanner();
		down.setDestinationUri(Uri.fromFile(new File(ALBUM_PATH, apkname + ".apk")));
		long refernece = manger.enqueue(down);
		UpdataBroadcastReceiver rece = new UpdataBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		ct.registerReceiver(rece, filter);
		SharedPreferences sPreferences = ct.getSharedPreferences(
				"downloadcomplete", 0);
		sPreferences.edit().putLong("refernece", refernece).commit();
		sPreferences.edit().putString("adid", gb3.getAdid()).commit();
		sPreferences.edit().putString("apkurl", gb3.getApkUrl()).commit();

	};

}
