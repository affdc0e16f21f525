// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
// This plain stand-in keeps the server's state in memory and changes it within each call; as a
// network client does, it answers through the callback after the call has returned, from a thread
// of its own, one answer after another in the order of the calls. The answer thread holds no lock
// while a callback runs, so a callback may call the client again. It holds no exchange codes,
// activities or other players until a test's own call adds them.
package com.pxiaoao;

import android.content.Context;
import android.provider.Settings;

import com.pxiaoao.doAction.activity.GameActivityHolidayDo;
import com.pxiaoao.doAction.exchange.IExchangeDo;
import com.pxiaoao.doAction.ranking.IShowRankingDo;
import com.pxiaoao.doAction.ranking.ISumitGamePointDo;
import com.pxiaoao.doAction.system.INetworkErrorDo;
import com.pxiaoao.doAction.user.ICompleteInfoDo;
import com.pxiaoao.doAction.user.IDroppedDo;
import com.pxiaoao.doAction.user.ILoginMacDo;
import com.pxiaoao.pojo.User;
import com.pxiaoao.pojo.UserGamePoint;
import com.pxiaoao.pojo.activity.GameActivity;
import com.pxiaoao.pojo.exchange.ExchangeCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GameClient {

	/** How long a login stays valid. */
	private static final long LOGIN_TIME = 24L * 60 * 60 * 1000;

	private static GameClient instance;

	/** The thread that answers, in the order of the calls. */
	private final Executor answers = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "GameClient answers");
		thread.setDaemon(true);
		return thread;
	});

	private Context context;
	private User user;

	private final HashMap<String, User> playersByDevice = new HashMap<String, User>();
	private final HashMap<Integer, User> players = new HashMap<Integer, User>();
	private final HashMap<Integer, Integer> points = new HashMap<Integer, Integer>();
	private final HashMap<String, String> exchangeCodes = new HashMap<String, String>();
	private final List<GameActivity> activities = new ArrayList<GameActivity>();

	private ILoginMacDo loginMacDo;
	private ISumitGamePointDo sumitGamePointDo;
	private IShowRankingDo showRankingDo;
	private ICompleteInfoDo completeInfoDo;
	private GameActivityHolidayDo activityListDo;
	private IExchangeDo exchangeDo;

	public static synchronized GameClient getInstance() {
		if (instance == null) {
			instance = new GameClient();
		}
		return instance;
	}

	public GameClient init(String url, Context context) {
		this.context = context;
		return this;
	}

	// ---- what a test adds to the server ----

	public synchronized void addExchangeCode(String code, String rewardList) {
		exchangeCodes.put(code, rewardList);
	}

	public synchronized void addActivity(int type, String content) {
		activities.add(new GameActivity(type, content));
	}

	public synchronized User addPlayer(String nickname, int point) {
		User player = newPlayer(nickname);
		points.put(player.getId(), point);
		return player;
	}

	// ---- the client's calls ----

	/** Logs the device's player in, registering him on his first login. */
	public synchronized void loginMac() {
		String device = String.valueOf(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		user = playersByDevice.get(device);
		if (user == null) {
			user = newPlayer("player" + (players.size() + 1));
			playersByDevice.put(device, user);
		}
		ILoginMacDo callback = loginMacDo;
		long expiry = System.currentTimeMillis() + LOGIN_TIME;
		if (callback != null) {
			answers.execute(() -> callback.doLoginMac(expiry));
		}
	}

	public synchronized User getUser() {
		return user;
	}

	public synchronized void loginOut() {
		user = null;
	}

	/** Keeps the player's best points and answers his place among all points held. */
	public synchronized void sumitGamePoint(int point) {
		if (user == null) {
			return;
		}
		Integer best = points.get(user.getId());
		if (best == null || point > best) {
			points.put(user.getId(), point);
		}
		ISumitGamePointDo callback = sumitGamePointDo;
		int place = placeOf(user.getId());
		if (callback != null) {
			answers.execute(() -> callback.doSumitGamePoint(place));
		}
	}

	/** Answers the players by points, highest first, and the player's own place. */
	public synchronized void showRanking() {
		List<UserGamePoint> ranking = new ArrayList<UserGamePoint>();
		for (Integer id : points.keySet()) {
			ranking.add(new UserGamePoint(id, players.get(id).getNickname(), points.get(id)));
		}
		Collections.sort(ranking, new Comparator<UserGamePoint>() {
			@Override
			public int compare(UserGamePoint a, UserGamePoint b) {
				return b.getPoint() - a.getPoint();
			}
		});
		String own = user != null && points.containsKey(user.getId()) ? String.valueOf(placeOf(user.getId())) : "0";
		IShowRankingDo callback = showRankingDo;
		if (callback != null) {
			answers.execute(() -> callback.doShowRanking(own, ranking));
		}
	}

	/** Changes the player's nickname; answers 1 when done, 0 without a logged-in player. */
	public synchronized void completeInfo(String nickname, int sex, int age, String phone, String address) {
		int result = 0;
		if (user != null) {
			user.setNickname(nickname);
			result = 1;
		}
		ICompleteInfoDo callback = completeInfoDo;
		int answer = result;
		if (callback != null) {
			answers.execute(() -> callback.doCompleteInfo(answer));
		}
	}

	public synchronized void getAllActivityList() {
		GameActivityHolidayDo callback = activityListDo;
		List<GameActivity> list = new ArrayList<GameActivity>(activities);
		if (callback != null) {
			answers.execute(() -> callback.doGameActities(list));
		}
	}

	/** A held code answers state 0 and its rewards, once; any other code a non-zero state. */
	public synchronized void exchangeCode(String code) {
		String rewards = exchangeCodes.remove(code);
		IExchangeDo callback = exchangeDo;
		if (callback != null) {
			if (rewards != null) {
				answers.execute(() -> callback.doExchange(0, "ok", new ExchangeCode(rewards)));
			} else {
				answers.execute(() -> callback.doExchange(1, "invalid code", new ExchangeCode(null)));
			}
		}
	}

	// ---- callbacks ----

	public void callBack_LoginMac(ILoginMacDo callback) {
		loginMacDo = callback;
	}

	public void callBack_SumitGamePoint(ISumitGamePointDo callback) {
		sumitGamePointDo = callback;
	}

	public void callBack_ShowRanking(IShowRankingDo callback) {
		showRankingDo = callback;
	}

	public void callBack_CompleteInfo(ICompleteInfoDo callback) {
		completeInfoDo = callback;
	}

	public void callBack_AllActivityList(GameActivityHolidayDo callback) {
		activityListDo = callback;
	}

	public void callBack_exchangeCode(IExchangeDo callback) {
		exchangeDo = callback;
	}

	/** No network is used, so network errors never happen. */
	public void doNetWorkError(INetworkErrorDo callback) {
	}

	/** No connection is held, so it never drops. */
	public void callBack_Dropped(IDroppedDo callback) {
	}

	private User newPlayer(String nickname) {
		User player = new User(players.size() + 1, nickname);
		players.put(player.getId(), player);
		return player;
	}

	private int placeOf(int id) {
		int own = points.get(id);
		int place = 1;
		for (Integer other : points.values()) {
			if (other > own) {
				place++;
			}
		}
		return place;
	}
}
