/*
 * Hosts the Cocos2d-x game in an Android activity and connects the native game code to payment,
 * exchange-code redemption, analytics messages and update prompts. onCreate initialises the pay
 * and analytics SDKs, loads the native libraries, builds the GL surface layout, and creates the
 * exchange-code client and the update checker. Native code calls requestPurchase, which either
 * opens the exchange-code dialog through the static handler or, after a two-second throttle,
 * prices the item with getRmb and starts the pay SDK. Results return through the native paySuccess
 * or payFail and are reported by posMsgToServer. The static instance is set in onCreate, and the
 * dialog and purchase helpers read it, so they need onCreate to have run first.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.pxiaoao.GameClient;
import com.pxiaoao.doAction.exchange.IExchangeDo;
import com.pxiaoao.pojo.exchange.ExchangeCode;
import com.umeng.analytics.game.UMGameAgent;
import com.jallatro.client.MessageManager;
import com.jallatro.ninjaherocats.qq.R;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.update.IShowUpgrade;
import com.jallatro.pay.util.update.UpdateGame;
import com.jallatro.singlegamepay.PaySdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;


public class Application extends Cocos2dxActivity {
	
	/**
	 * Assigned at the start of onCreate; the handler, the dialogs and requestPurchase use it as
	 * their Context.
	 */
	static Application instance;
	/**
	 * Exchange-code client built in onCreate; showDialog both sends codes through it and registers
	 * the result callback on it.
	 */
	static GameClient client;
	
	Cocos2dxGLSurfaceView mGLView;
	
	/**
	 * The GL view is resumed only when both flags are false, that is, once the activity is resumed
	 * and its window has focus, whichever of those comes last.
	 */
	public boolean resumeWaitForFocus = false;
	public boolean resumeWaitForResume = false;
	
	// item names, matched by index with the prices in MMPayCodeRmb
	public static final String[] chargeCodeName = {"gifs_pack_02","loot_pack_01","revive_pack","throwing_discs","fruit_projectiles",
		"heavy_projectiles","pearl_pack_01","fish_pack_01","fish_pack_02","fish_pack_03","fish_pack_04","gifs_pack_01","pearl_pack_02"};
	/**
	 * Parallel to chargeCodeName: index i gives the price of chargeCodeName[i], so both arrays
	 * must keep the same order and length (13 each). For example, "revive_pack" at index 2 maps to
	 * 400.
	 */
	private static int[] MMPayCodeRmb = {3000,100,400,2000,2500,3000,600,200,600,1200,2000,2000,2900};
	
	/**
	 * Stays 1.0 until onCreate reads the real density from the display metrics.
	 */
	private float screenDensity = 1.0f;

	/**
	 * The following four constants are the msg.what values that the static handler switches on.
	 */
	private static final int TAG_CDKEY_STATE_OK = 0;
	private static final int TAG_CDKEY_STATE_NO = 1;
	private static final int TAG_SHOW_DIALOG = 2;
	private static final int TAG_UPDATE = 3;
	
	/**
	 * Time of the last accepted purchase request; it starts at 0, so the first request always
	 * passes the two-second throttle.
	 */
	private static long buyTime;
	
	
	/**
	 * game server url
	 */
	private static final String URL = "http://203.0.113.42:8080/GameServer/client/index.jsp";
	
	/**
	 * exchange code results, exchange code dialog and update dialog
	 */
	public static Handler handler = new Handler(){
		// Dispatches on msg.what. On success, arg1 is the reward number 1 to 5 parsed in
		// showDialog, and each maps to one cdkey item credited through native paySuccess plus a
		// toast. Any other arg1 credits nothing.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case TAG_CDKEY_STATE_OK:
				
				switch(msg.arg1){
				case 1:
					paySuccess("MyBilling","com.hg.ninjaherocatsfree.gifs_pack_cdkey_01");
					Toast.makeText(instance, "获得20珍珠",  Toast.LENGTH_LONG).show();
					break;
				case 2:
					paySuccess("MyBilling","com.hg.ninjaherocatsfree.gifs_pack_cdkey_02");
					Toast.makeText(instance, "获得2000金鱼",  Toast.LENGTH_LONG).show();
					break;
				case 3:
					paySuccess("MyBilling","com.hg.ninjaherocatsfree.gifs_pack_cdkey_03");
					Toast.makeText(instance, "获得1000金鱼+10珍珠",  Toast.LENGTH_LONG).show();
					break;
				case 4:
					paySuccess("MyBilling","com.hg.ninjaherocatsfree.gifs_pack_cdkey_04");
					Toast.makeText(instance, "获得100珍珠",  Toast.LENGTH_LONG).show();
					break;
				case 5:
					paySuccess("MyBilling","com.hg.ninjaherocatsfree.gifs_pack_cdkey_05");
					Toast.makeText(instance, "获得13000鱼",  Toast.LENGTH_LONG).show();
					break;
				}
				
				break;
			case TAG_CDKEY_STATE_NO:
				
				Toast.makeText(instance, "领取失败!!", Toast.LENGTH_LONG).show();
				
				break;
			case TAG_SHOW_DIALOG:
				showDialog();
				break;
			// The "Url" and "apkName" keys are filled by the showUpgrade callback set up in
			// onCreate.
			case TAG_UPDATE:
				showDialogForUpdate(msg.getData().getString("Url"),msg.getData().getString("apkName"));
				break;
			}
		}
	};
	
	public static int getAppId() {
		if (PubUtils.getIMSI(instance)==3){
			return 1;
		} else {
			return 1;
		}
	}
	static UpdateGame uGame;
	
	public static native void paySuccess(String module, String item);
	public static native void payFail(String module, String item);
	
	
	public static Application getInstance() {
		return instance;
	}
	/**
	 * Linear search by short item name, without the package prefix that requestPurchase strips.
	 * "pearl_pack_01" is at index 6, so it yields 600; a name not in the table yields 0.
	 */
	public static int getRmb(String itemName) {
		int rmb = 0;
		for ( int i = 0; i < chargeCodeName.length; i++ ) {
			if (chargeCodeName[i].equals(itemName)){
				rmb = MMPayCodeRmb[i];
				break;
			}
		}
		return rmb;
	}
	
	/**
	 * Builds a JSON object holding "mac" and "device_id". device_id falls back to the MAC address
	 * and then to ANDROID_ID whenever the previous value is empty. Any exception, such as a
	 * missing permission or a null manager, makes it return null.
	 */
	public static String getDeviceInfo(Context ctx) {

		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) ctx
                    .getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			// The MAC is stored before the fallbacks, so the JSON carries it even when the
			// telephony ID is present.
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Lets registered plugins see every activity result after the base class has handled it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any SDK call, so that callbacks and static helpers triggered during
		// initialisation already find the activity.
		instance = this;
		// A failure in pay or analytics initialisation is only logged, and startup continues.
		try {
			PaySdk.initPay(this,-1);
			
			// init using Game Agenta Analytics SDK
			UMGameAgent.init(this);	
		
	    } catch (Exception e) {
	        e.printStackTrace();
	    } // catch

		
		//只用于屏幕像素密度判断
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;

		// The signature from CheckMd5 is passed to MessageManager together with the game and app
		// IDs, and only then is the login message posted.
		String apprand="iisnglepqsdgetttl";
		CheckMd5 t=new CheckMd5();
		String sign=t.getSingInfo(apprand, instance);

		MessageManager.getInstance().init(instance, PubUtils.parseInt(PubUtils
                .getGameID(this)), PubUtils.getAppID(instance), sign);

		MessageManager.getInstance().postMsg("login_1", "");
		
		// Loaded in this order. A missing ImmEmulatorJ is tolerated because its
		// UnsatisfiedLinkError is swallowed, while a load failure of gnustl_shared or main
		// propagates out of onCreate.
		System.loadLibrary("gnustl_shared");
		try {
		    System.loadLibrary("ImmEmulatorJ");
		} catch (UnsatisfiedLinkError e) {
		    // optional library, ignore if missing
		}
		System.loadLibrary("main");

		// Hands the package name to the Cocos2dx base through setPackageName.
		setupResourcePath(this, getApplication().getPackageName());
		// volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Create Layout
		RelativeLayout le = new RelativeLayout(instance);

		// Create Edit Box
		Cocos2dxEditText et = new Cocos2dxEditText(instance);
		// The edit text is added before the surface, so the full-size GL view drawn after it
		// covers it. It is still wired as the view's text field below for keyboard input.
		et.setLayoutParams(new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT ));
		
		le.addView(et);			

		// Create OpenGL surface
		Cocos2dxGLSurfaceView gv = new Cocos2dxGLSurfaceView(instance);
		gv.setId(R.id.gl_surfaceview);
		gv.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT ));
		le.addView(gv);
		
		setContentView( le );

		mGLView = gv;
		mGLView.setTextField( et );
		// Tells the GL view it has focus right away instead of waiting for the first window focus
		// event.
		mGLView.onWindowFocusChanged( true );
		
		// On Honeycomb and later, the action bar is hidden now and again each time the system UI
		// leaves fullscreen (the FULLSCREEN flag cleared in the reported visibility).
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
		{
			hideSystemUI();
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
			        new View.OnSystemUiVisibilityChangeListener()
					{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					if ( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )
					{
						if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && getActionBar() != null ) {
							getActionBar().hide();
						}
					}
				}
					} );
		}
		
		// exchange code
		client = GameClient.getInstance().init(URL,instance);
		// The upgrade callback only forwards to the handler when needUpgrade is true, packing
		// packname as "Url" and remark as "apkName" for showDialogForUpdate.
		uGame = new UpdateGame(instance);
		uGame.setShowUpgrade(new IShowUpgrade()
		{
			@Override
			public void showUpgrade(boolean needUpgrade, String packname, String oldVersion, String newVersion, 
			        String fileSize, String remark) {
				if(needUpgrade){
					Message msg = handler.obtainMessage();
					msg.what = TAG_UPDATE;
					Bundle bundle = new Bundle();
					bundle.putString("Url", packname);
					bundle.putString("apkName", remark);
					msg.setData(bundle);
					handler.sendMessage(msg);				
				}
			}
		});
		PluginRegistry.onCreate();
	}
 


	/**
	 * Posts the exit analytics message after the base teardown, then notifies plugins.
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		// Analytics data is sent when the user quits the game :
		MessageManager.getInstance().postMsg("tuichu", "");
		PluginRegistry.onDestroy();
	}
	
	/**
	 * Back is always consumed and handed to PluginRegistry without calling super. Other keys go to
	 * plugins but return false, so the system still applies its default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the back key is always consumed
			PluginRegistry.onBackClicked();
			ret = true;
		} else {
			PluginRegistry.onKeyDown(keyCode, event);
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PluginRegistry.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		PluginRegistry.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}
	
	
	/**
	 * Setting resumeWaitForResume first keeps a focus change during the pause from resuming the GL
	 * view.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		resumeWaitForResume = true;
		mGLView.onPause();

		// UMENG GAME AGENTA:
		UMGameAgent.onPause(this);
		PluginRegistry.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.onRestart();
	}

	/**
	 * Clears the resume flag but resumes the GL view only if the window already has focus;
	 * otherwise onWindowFocusChanged resumes it later.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeWaitForResume = false;
		if ( !resumeWaitForResume && !resumeWaitForFocus )
		{
			mGLView.onResume();
		}
		requestFocus();
		
		// UMENG GAME AGENTA:
		UMGameAgent.onResume(this);
		PluginRegistry.onResume();
	}
	
	public void requestFocus() {
		Application.getInstance().mGLView.requestFocus();
	}

	/**
	 * Runs the view call on the UI thread through runOnUiThread, so callers on other threads can
	 * use it.
	 */
	public void setKeepScreenOn(final boolean value) {
		runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				mGLView.setKeepScreenOn(value);
			}
		});
	}

	protected void onStart() {
	    super.onStart();
	    PluginRegistry.onStart();
	}

	protected void onStop() {
	    super.onStop();
	    PluginRegistry.onStop();
	}

	/**
	 * Example: after onPause then onResume without focus, the flags are (false, true) and nothing
	 * resumes. When focus arrives they become (false, false), and mGLView.onResume runs here.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{	
		super.onWindowFocusChanged( hasFocus );
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && hasFocus ) {
			if ( getActionBar() != null ) {
				getActionBar().hide();
			}
		}
		resumeWaitForFocus = !hasFocus;
		if ( !resumeWaitForResume && !resumeWaitForFocus )
		{
			mGLView.onResume();
		}
	}
	
	private void hideSystemUI() {
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && getActionBar()!=null) {
			getActionBar().hide();
		}
	}

	/**
	 * Applies the same both-flags-false gate as onResume and onWindowFocusChanged.
	 */
	private void resumeApplication()
	{
		if ( !resumeWaitForResume && !resumeWaitForFocus )
		{
			mGLView.onResume();
		}
	}
	
	public static void setupResourcePath(Activity activity, String packageName) {
		setPackageName(activity, packageName);
	}	
	
	public float getScreenDensity(){
		return screenDensity;
	}
	
	
	/**
	 * Builds a waiting dialog and the code-entry dialog. OK sends the typed code to the client and
	 * shows the waiting dialog. The result callback dismisses the waiting dialog, treats a null
	 * reward list as state -1, and on state 0 parses the list as an integer into arg1 for the
	 * handler. Every dismissal of the code dialog calls payFail for cdkey_01.
	 */
	public static void showDialog(){
		final ProgressDialog waitingDialog = new ProgressDialog(instance);
		waitingDialog.setTitle("淡定");
		waitingDialog.setMessage("正在努力连接服务器!!");
	
		final Dialog codeDialog = new Dialog(instance);
		codeDialog.setContentView(R.layout.dialog);
		codeDialog.setTitle("输入兑换码");
		
		final EditText text = (EditText) codeDialog.findViewById(R.id.editeText);
		Button btn_ok = (Button) codeDialog.findViewById(R.id.btn_OK);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String exchangeCode = text.getText().toString();
				if (exchangeCode != null) {					
					client.exchangeCode(exchangeCode);
					waitingDialog.show();
				}
				
			}
		});
		Button btn_close = (Button) codeDialog.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				codeDialog.dismiss();
			}
		});
		codeDialog.setCanceledOnTouchOutside(false);
		codeDialog.show();
		// Registered anew on each call, after the dialog is already shown.
		client.callBack_exchangeCode(new IExchangeDo() {
			@Override
			public void doExchange(int state, String info, ExchangeCode exchangeCode) {
				waitingDialog.dismiss();
				String list = exchangeCode.getRewardList();				
				if(list == null){
					state = -1;
				}
				Message msg = handler.obtainMessage();
				if(state == 0){
					//成功
					msg.what = TAG_CDKEY_STATE_OK;
					msg.arg1 = Integer.valueOf(list);
					handler.sendMessage(msg);
					codeDialog.dismiss();
				}else{
					msg.what = TAG_CDKEY_STATE_NO;					
					handler.sendMessage(msg);
				}
			}
		});
		codeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				//用户取消兑换码  返回payfail
				Application.payFail("MyBilling","com.hg.ninjaherocatsfree.gifs_pack_cdkey_01");
			}
		});
	}
	
	/**
	 * Sizes the dialog to 80% of the display, so a 1280x720 display gives 1024x576. OK dismisses
	 * it and starts the download; close ends the process with System.exit. Touching outside does
	 * not cancel it.
	 */
	public static void showDialogForUpdate(final String url,final String apkName){
		System.out.println("------------------"+url+"------------------"+apkName);
		final Dialog dialog = new Dialog(instance,R.style.MyStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setContentView(R.layout.dialog_update);
		Display display = instance.getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
		params.height = (int)(display.getHeight()*0.8);  
		params.width = (int)(display.getWidth()*0.8);
		
		dialog.getWindow().setAttributes(params);  

		Button btn_ok = (Button) dialog.findViewById(R.id.updateDialog_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				uGame.updateDownLoad(url,apkName,"无敌忍者猫");
			}
		});
		Button btn_close = (Button) dialog.findViewById(R.id.updateDialog_btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * When all five arguments are empty strings, it posts the exit message instead of an item
	 * message.
	 */
	public static void posMessage(final String messageId,final String itemId,final String price,final String priceStatus,final String describe){
		if("".equals(messageId) &&"".equals(itemId) &&"".equals(price) &&"".equals(priceStatus) && "".equals(describe)){
			MessageManager.getInstance().postMsg("tuichu", "");
		}else{
			MessageManager.getInstance().postMsg(messageId, itemId,price,priceStatus,describe);
		}
	}
	
	/**
	 * Maps a full item ID to a message ID, a slot and a price string; priceStatus is "0" on
	 * success and "1" on failure, as passed by showPaySDK. revive_pack is reported only on
	 * failure, and unlisted IDs send nothing.
	 */
	static void posMsgToServer(String itemId,String priceStatus) {
		
		if(itemId.equals("com.hg.ninjaherocatsfree.fish_pack_04")){
			posMessage("1", "shop_3","2000",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.pearl_pack_01")){
			posMessage("1", "shop_1","600",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.fish_pack_01")){
			posMessage("1", "shop_4","200",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.fish_pack_02")){
			posMessage("1", "shop_2","600",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.fish_pack_03")){
			posMessage("1", "shop_5","1200",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.gifs_pack_01")){
			posMessage("3", "overflow_0", "2000",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.loot_pack_01")){
			posMessage("3", "random_0","100",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.gifs_pack_02")){
			posMessage("3", "buy01","3000",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.throwing_discs")){
			posMessage("8", "buy01","weapon_1",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.fruit_projectiles")){
			posMessage("8", "weapon_0","2600",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.heavy_projectiles")){
			posMessage("8", "weapon_1","3000",priceStatus, "");
		}else if(itemId.equals("com.hg.ninjaherocatsfree.revive_pack")){
			if("1".equals(priceStatus)){
				posMessage("5", "alive_point", "0", priceStatus, "");
			}
		}else if(itemId.equals("com.hg.ninjaherocatsfree.pearl_pack_02")){
			posMessage("1", "shop_1", "2900",priceStatus, "");
		}
	}
	
	
	/**
	 * Items containing "cdkey" open the exchange dialog through the handler, since this may be
	 * called off the UI thread. Other items lose their package prefix and are throttled. With
	 * buyTime at 10000, a request at 11500 differs by 1500, which is not above 2000, so payFail is
	 * sent; a request at 12001 proceeds. pearl_pack_02 and fish_pack_04 show a shortage toast but
	 * still go on to payment.
	 */
	public static void requestPurchase(String name, String item) {
		
		if(item.contains("cdkey")){
			//显示弹出窗口
			handler.sendEmptyMessage(TAG_SHOW_DIALOG);
		}else{
			item=item.replace("com.hg.ninjaherocatsfree.", "");
			// ignore repeated requests within two seconds
			if(System.currentTimeMillis()-buyTime>2000){
				if(item.equals("pearl_pack_02")){
					PaySdk.mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Cocos2dxActivity.getContext(), "亲~~您的珍珠不足，请先购买.", Toast.LENGTH_SHORT).show();
						}
					});
				} else if(item.equals("fish_pack_04")) {
					PaySdk.mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Cocos2dxActivity.getContext(), "亲~~您的金鱼不足，请先购买.", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Stamped before payment starts, so the throttle counts from the request rather
				// than from the pay result.
				buyTime = System.currentTimeMillis();
				String code = PubUtils.getAppID(instance);
				int rmb = getRmb(item);
				showPaySDK(name, item, code, rmb, item);
			} else {
				Application.payFail(name,"com.hg.ninjaherocatsfree."+item);
			}								
		}

	}
	
	/**
	 * Posts to PaySdk.mHandler and returns 0 at once; the outcome arrives later in payResult. Code
	 * 0 credits the item through paySuccess and reports "0", and any other code calls payFail and
	 * reports "1", with the package prefix added back in both cases.
	 */
	public static int showPaySDK(final String id,final String item,final String xid,final int rmb,final String describe){
		
		
		PaySdk.mHandler.post(new Runnable() {	
			@Override
			public void run() {
				PaySdk.showPaySDK(xid, rmb, describe, new PayCallback() {
					
					@Override
					public void payResult(int payCode, int code, String msg) {	
						if(code == 0){
							Application.paySuccess(id,"com.hg.ninjaherocatsfree."+item);
							posMsgToServer("com.hg.ninjaherocatsfree."+item, "0");
						}else{

							Application.payFail(id,"com.hg.ninjaherocatsfree."+item);
							posMsgToServer("com.hg.ninjaherocatsfree."+item, "1");

						}					
					}
				});
			}
		});
		
		return 0;
	}
	
	/**
	 * Shown through PaySdk.mHandler, like the purchase toasts, so callers need not be on that
	 * handler's thread.
	 */
	public static void showToast(final String text){
		PaySdk.mHandler.post(new Runnable() {	
			@Override
			public void run() {
				Toast.makeText(Cocos2dxActivity.getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

}
