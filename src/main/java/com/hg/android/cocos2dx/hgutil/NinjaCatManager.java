/*
 * Wraps a remote game client in a lazily created singleton that logs in through loginMac, submits
 * scores, shows rankings, changes the nickname, lists activities and redeems codes. getInstance
 * builds the instance once, initializes the client with the server URL and the given context, and
 * registers every callback in initAction. The other methods therefore need getInstance to have run
 * first. Results come back only through those callbacks: a successful login sets the game ID and
 * requests the ranking and activity list, ranking entries become SocialGamingScore objects for
 * SocialGamingManager, and the activity list refills activityMap by activity type.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Context;

import com.hg.android.cocos2dx.Application;
import com.pxiaoao.GameClient;
import com.pxiaoao.doAction.activity.GameActivityHolidayDo;
import com.pxiaoao.doAction.ranking.IShowRankingDo;
import com.pxiaoao.doAction.ranking.ISumitGamePointDo;
import com.pxiaoao.doAction.system.INetworkErrorDo;
import com.pxiaoao.doAction.user.ICompleteInfoDo;
import com.pxiaoao.doAction.user.IDroppedDo;
import com.pxiaoao.doAction.user.ILoginMacDo;
import com.pxiaoao.pojo.User;
import com.pxiaoao.pojo.UserGamePoint;
import com.pxiaoao.pojo.activity.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NinjaCatManager 
{
	private static NinjaCatManager instance = null;
	private static final String URL = "http://203.0.113.10:86/client/index.jsp";
	//你的服务器地址
	private static GameClient client;
	/**
	 * Set on the logged-in user by the login callback.
	 */
	private static int GAME_ID = 0;//游戏ID
	private static int APP_ID = 0;//应用ID
	/**
	 * Filled only by the activity-list callback and keyed by GameActivity.getType, so lookups
	 * return null until that list has arrived.
	 */
	private HashMap<Integer,GameActivity>activityMap = new HashMap<Integer, GameActivity>();
	/**
	 * Activity type the login callback looks up in activityMap.
	 */
	private static final int ACTIVITY_1 = 24;
	
	public NinjaCatManager()
	{
		
	}
	
	public static NinjaCatManager getInstance(Context context)
	{
		
		// Only the first call builds the instance and uses its context; later calls return that
		// same instance whatever context they pass.
		if(instance==null)
		{
			instance = new NinjaCatManager();
			client = GameClient.getInstance().init(URL, context);
			// initAction runs before the instance is returned, so the callbacks are registered
			// before any login can be started.
			instance.initAction();
		 
			
		}
		return instance;
	}

	 
	 /**
	  * 登陆Ninjacat帐号
	  */
	 public void loginGame()
	 {
		 client.loginMac();
	 }
	 
	 
	 /**
	  * 得到登陆的Ninjacat帐号
	  */
	 public User getUser()
	 {
		 return client.getUser();
	 }
	 
	 
	 
	 /**
	  * 提交游戏成绩
	  * @param score
	  */
	 public void submitPoint(int score)
	 {

		 client.sumitGamePoint(score);
	 }
	 
	 
	 
	 /**
	  * 显示排行榜
	  * 
	  */
	 public void showRanking()
	 {
		 
		 client.showRanking();
	 }
	 
	 
	 /**
	  * 修改用户昵称
	  * @param nickName
	  */
	 public void changeNickName(String nickName)
	 {
		 // Only the nickname varies; completeInfo is given the same other arguments on every call,
		 // and the outcome arrives in the completeInfo callback.
		 client.completeInfo(nickName, 0, 18, "", "");
	 }
	 
	 /**
	  * 得到所有活动列表
	  * 
	  */
	 public void getAllActivityList()
	 {
		 
		 client.getAllActivityList();
	 }
	 
	 /**
	  * 得到游戏活动
	  * @param activityId
	  * @return
	  */
	 public GameActivity getGameActivity(int activityId)
	 {
		 // Returns null for a type that has not arrived through the activity-list callback.
		 return activityMap.get(activityId);
		 
	 }
	 
	 /**
	  * 退出ninjacat服务器
	  */
	 public void loginOut()
	 {
		 User user = client.getUser();
		 // Logging out happens only when the client holds a user.
		 if(user!=null)
		 {
			 System.out.println("退出---");
			 client.loginOut();
		 }
	 }
	 
	 
	 /**
	  * 兑换虚拟物品
	  * @param code
	  */
	 public void exchangeCode(String code)
	 {
		 client.exchangeCode(code);
	 }
	 
	 public void initAction()
		 {
				// 	设置回调事件
				//	此回调事件表示为当自动注册ninjacat帐户后的一个详细信息（）
				client.callBack_LoginMac(new ILoginMacDo() 
				{
					@Override
					public void doLoginMac(long expTime) {
						// An expTime of -1 counts as failure and starts loginGame again, so each
						// failed login is retried at once.
						if (expTime != -1) 
						{
							client.getUser().setGameId(GAME_ID);
							// On success the ranking and activity list are requested; their
							// results arrive in the callbacks below.
							getInstance(Application.getInstance()).showRanking();
							getInstance(Application.getInstance()).getAllActivityList();
							getInstance(Application.getInstance()).getGameActivity(ACTIVITY_1);
						}
						else 
						{
							System.out.println("登陆失败");
							getInstance(Application.getInstance()).loginGame();
						}
						

					}
				});
							
				//回调事件，提交积分时，会返回排名
				client.callBack_SumitGamePoint(new ISumitGamePointDo() 
				{
					@Override
					public void doSumitGamePoint(int place) 
					{
						System.out.println("我的排名:" + place);
						
					}
				});
				
				
				// 获得排行榜列表，涉及到UI
				client.callBack_ShowRanking(new IShowRankingDo() 
				{
					@Override
					public void doShowRanking(String userPoint, List<UserGamePoint> list) 
					{
						// Any exception while converting, e.g. no logged-in user, ends the
						// callback without calling SocialGamingManager.
						try 
						{
							ArrayList<SocialGamingScore> scores = new ArrayList<SocialGamingScore>();
							
							System.out.println("我的名次:" + userPoint);
							
							for (UserGamePoint entry : list) 
							{
								//返回用户的排名信息
								System.out.println("争霸赛排行:" + entry.toString());
								SocialGamingScore player;
								
								// The entry whose user ID matches the logged-in user is flagged 1,
								// all others 0; a list of three with the player second gives flags
								// 0, 1, 0.
								if(NinjaCatManager.client.getUser().getId()==entry.getUserId())
								{
								 	player = new SocialGamingScore(entry.getUserId()+"",entry.getNickName(),entry.getPoint(),1);
								}
								else
								{
								 	player = new SocialGamingScore(entry.getUserId()+"",entry.getNickName(),entry.getPoint(),0);
								}
								scores.add(player);
							}
							 // The array is sized to the list so toArray fills it in list order.
							 SocialGamingScore[] array = new SocialGamingScore[scores.size()];
						
							 SocialGamingManager.ReceivedScores("","", scores.toArray(array));
						} 
						catch (Exception e) 
						{
							
							
						}						
					}
				});
				
				//上传用户修改信息后的回调结果
				client.callBack_CompleteInfo(new ICompleteInfoDo() 
				{
					@Override
					public void doCompleteInfo(int result) 
					{
						// Only a result of 1 prints the new nickname; any other result is ignored.
						if (result == 1) 
						{
							System.out.println("改变成---");
							System.out.println(client.getUser().getNickname());
						}
					}
				});
				
				//得到所有活动列表的信息
				client.callBack_AllActivityList(new GameActivityHolidayDo() 
				{
					@Override
					public void doGameActities(List<GameActivity> gameActivities)
					{
						// Cleared first so the map holds exactly the latest list.
						activityMap.clear();
						for (GameActivity everyGameActivity : gameActivities) 
						{
							activityMap.put(everyGameActivity.getType(), everyGameActivity);
							System.out.println(everyGameActivity.getContent());
							// Each activity's content is parsed as an integer for
							// SocialGamingManager.IsShowDialog; non-numeric content throws
							// NumberFormatException and stops the loop, leaving later activities
							// unmapped.
							SocialGamingManager.IsShowDialog(Integer.parseInt(everyGameActivity.getContent()));
							
						}
						
					}
				});
				
				//网络错误回调
				client.doNetWorkError(new INetworkErrorDo() 
				{
					// Network errors are received but not acted on.
					@Override
					public void doNetworkError(int errorCode)
					{
					}
				});
				
				//服务器掉线回调
				client.callBack_Dropped(new IDroppedDo() 
				{		
					// A dropped connection is received but not acted on.
					@Override
					public void doDropped() 
					{
					}
				});
		}
}
