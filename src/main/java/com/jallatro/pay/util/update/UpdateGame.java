/*
 * Checks a server for a newer build and can download one. Building an UpdateGame stores the
 * context and instance in static fields and starts a background thread. That thread sends package
 * name, version code, game id, app id and IMSI in a GET request. The JSON reply passes through
 * ReadDate to exceJson, which gives the offer to the IShowUpgrade listener if one is set.
 * updateDownLoad hands a download to DownLoadUtil on a new thread and shows a toast.
 */
package com.jallatro.pay.util.update;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.jallatro.pay.util.PubUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateGame {
	public static final String TAG = "UpdateGame";
	public static UpdateGame instance;
	public static Context context;

	private IShowUpgrade showUpgrade;

	/**
	 * Default check endpoint; the update.server.url system property replaces it.
	 */
	protected static String updateSendUrl = System.getProperty("update.server.url", "http://203.0.113.20:86/GameServer/game_upgrade");

	public UpdateGame(Context act) {
		context = act;
		instance = this;

		// thread is an instance field created during construction, so a new object's thread is
		// never alive yet and is always started. Each new UpdateGame therefore sends one check.
		if (!thread.isAlive()) {

			thread.start();
		}
	}

	/**
	 * 更新下载的方法
	 * 
	 * @param url
	 *            下载地址
	 * @param apkName
	 *            apk文件名称
	 */
	public void updateDownLoad(String url, String urlName, String apkName) {
		// Saved in the static apkUrl before the download thread starts.
		apkUrl = url;
		try {
			new Thread(new Runnable() {
				@Override

				public void run() {
					TgGameBean tgg = new TgGameBean();
					tgg.setAdid("" + System.currentTimeMillis());
					tgg.setTitle(apkName);
					tgg.setApkUrl(url);
					tgg.setContent("");
					// This overwrites the timestamp set above, so the bean's ad id is always "1"
					// when it reaches DownLoadUtil.
					tgg.setAdid("1");

					DownLoadUtil.getInstance().downLoadAPK(tgg, context);

				}
			}).start();
			try {
				// new Handler() binds to the calling thread's Looper, so the toast is posted to
				// that thread. On a thread with no Looper the constructor throws, and the catch
				// below logs it.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "开始下载..", Toast.LENGTH_SHORT)
								.show();
					}
				};
				handler.post(runnable);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created for each instance as a field initializer and started by the constructor, so the
	 * request runs off the caller's thread.
	 */
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				String url = updateSendUrl + "?pname="
						+ context.getPackageName()
						+ "&version="
						+ PubUtils.getVserionCode(context)
						+ "&gid="
						+ PubUtils.getGameID(context)
						+ "&app="
						+ PubUtils.getAppID(context)
						+ "&ope="
						+ PubUtils.getIMSI(context);
				sendUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});

	public void ReadDate(JSONObject json) {
		exceJson(json);
	}

	public static String apkUrl;

	/**
	 * Sends a GET with 10-second connect and read timeouts. A non-JSON body or any network error
	 * is printed and dropped. The connection manager is shut down in every case.
	 */
	public void sendUrl(String orderurl) {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);

		try {
			HttpGet httpGet = new HttpGet(orderurl);
			HttpResponse response = httpClient.execute(httpGet);

			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				String content = EntityUtils.toString(responseEntity);

				try {
					JSONObject json = new JSONObject(content);
					ReadDate(json);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 调用者引用接口过来
	 * 
	 * @param sUpgrade
	 */
	public void setShowUpgrade(IShowUpgrade sUpgrade) {
		// The listener must be set before the reply is parsed, or exceJson finds it null and skips
		// the offer.
		this.showUpgrade = sUpgrade;
	}

	/**
	 * Returns without notifying if 'up' is false, if any of the five string fields is missing, or
	 * if no listener is set.
	 */
	public void exceJson(JSONObject jsonobj) {
		boolean isUpdate;
		String gameUrl;
		String items;
		String icoUrl;
		String updateInfo;
		String name = "";

		try {

			isUpdate = jsonobj.getBoolean("up");

			if (!isUpdate) {

				return;
			}
			gameUrl = jsonobj.getString("title");

			icoUrl = jsonobj.getString("url");
			name = jsonobj.getString("type");
			items = jsonobj.getString("items");
			updateInfo = jsonobj.getString("name");

			if (showUpgrade == null) {
				return;
			}

		} catch (Exception ex) {
			return;
		}

		try {
			// Passes url, type, title and items, then the part of url after its last '/'. For
			// example, '.../files/v2.apk' gives 'v2.apk'. With no '/', lastIndexOf returns -1 and
			// the whole url is passed.
			String s = icoUrl.substring(
						icoUrl.lastIndexOf("/") + 1, icoUrl.length());
			if(s!=null){
				showUpgrade.showUpgrade(isUpdate, icoUrl, name, gameUrl, items,
					icoUrl.substring(
						icoUrl.lastIndexOf("/") + 1, icoUrl.length()));
			}else
				showUpgrade.showUpgrade(isUpdate, icoUrl, name, gameUrl, items,
						updateInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取资源ID
	 */
	public static int getIdentifier(String id, String defType) {
		// Uses the static context, so an UpdateGame must have been constructed first. Returns 0
		// when no such resource exists.
		return context.getResources().getIdentifier(id, defType,
				context.getPackageName());
	}

}
