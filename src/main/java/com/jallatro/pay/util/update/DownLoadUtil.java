/*
 * Queues an APK download with the system DownloadManager into an xoupdate folder on external
 * storage. It also registers a receiver for download-complete broadcasts. The download id, ad id
 * and APK URL are saved in a private preferences file named downloadcomplete. getInstance() hands
 * out one eagerly created instance.
 */
package com.jallatro.pay.util.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownLoadUtil {
	private static DownLoadUtil instance = new DownLoadUtil();

	public static DownLoadUtil getInstance() {
		return instance;
	}

	/**
	 * Computed once, at class load, from the external storage root.
	 */
	public final static String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/xoupdate";

	public void downLoadAPK(TgGameBean gameBean, Context context) {
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(gameBean.getApkUrl());
		String apkname = gameBean.getTitle();
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setShowRunningNotification(true);
		request.setTitle(apkname);
		request.setVisibleInDownloadsUi(true);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(true);
		request.setMimeType("application/vnd.android.package-archive");
		request.allowScanningByMediaScanner();
		// The file name is the bean's title plus '.apk'; for example, title 'game' is saved as
		// xoupdate/game.apk.
		request.setDestinationUri(Uri.fromFile(new File(ALBUM_PATH, apkname + ".apk")));
		// enqueue returns the id that names this download in later DownloadManager broadcasts and
		// queries. It is stored below under the key refernece.
		long reference = manager.enqueue(request);
		UpdataBroadcastReceiver receiver = new UpdataBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Each call registers a new receiver on the given context.
		context.registerReceiver(receiver, filter);
		SharedPreferences sPreferences = context.getSharedPreferences(
				"downloadcomplete", Context.MODE_PRIVATE);
		// Each value has its own commit, so the three keys are saved one after another. A later
		// call overwrites all three.
		sPreferences.edit().putLong("refernece", reference).commit();
		sPreferences.edit().putString("adid", gameBean.getAdid()).commit();
		sPreferences.edit().putString("apkurl", gameBean.getApkUrl()).commit();

	}

}
