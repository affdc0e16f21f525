package com.jallatro.pay.util.update;

/** Told what the update server answered. */
public interface IShowUpgrade {
	public void showUpgrade(boolean needUpgrade, String packname, String oldVersion, String newVersion,
			String fileSize, String remark);
}
