package com.jallatro.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GetChannel {

	/** The manifest's meta-data that names the sub-channel. */
	public static final String META_SUB_CHANNEL = "XO_SUB_CHANNEL";

	/** The sub-channel id, "" when the manifest names none. */
	public String GetChannelCode(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(META_SUB_CHANNEL) != null) {
				return String.valueOf(info.metaData.get(META_SUB_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
