/*
 * Reacts to DownloadManager's completion broadcast, but only for the download id stored under
 * "refernece" in the "downloadcomplete" preferences. It looks up that download's local file URI
 * and opens it with the package installer.
 */
package com.jallatro.pay.util.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * When the download that DownLoadUtil stored in the "downloadcomplete" preferences completes,
 * starts the package installer for the downloaded file.
 */
public class UpdataBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiver may be sent other actions; only a completed download goes on.
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// The defaults differ (-1 and -2), so a broadcast with no id never matches when no id has
		// been stored.
		long stored = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getLong("refernece", -2);
		if (id != stored) {
			return;
		}
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
		try {
			// An empty cursor, for example when the download has been removed, ends the work
			// without installing anything.
			if (cursor.moveToFirst()) {
				String file = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.parse(file), "application/vnd.android.package-archive");
				// A receiver's context is not an activity, so starting the installer needs a new
				// task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}
		} finally {
			// Closed in finally, so the cursor is released even if startActivity throws.
			cursor.close();
		}
	}
}
