package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.Harness;
import com.pxiaoao.GameClient;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class SocialGamingTest {

	/** The last ranking that reached the native game, as name:points:self. */
	private static String lastRanking() {
		// Needs at least one recorded ReceivedScores call, or get(-1) throws; argument 2 of the
		// latest call holds the score array.
		List<NativeGame.Call> rankings = NativeGame.calls("ReceivedScores");
		StringBuilder text = new StringBuilder();
		for (SocialGamingScore score : (SocialGamingScore[]) rankings.get(rankings.size() - 1).args[2]) {
			// A trailing space follows every entry and trim drops the last one, so three scores
			// read as "a:1:0 b:2:1 c:3:0".
			text.append(score.playerName).append(':').append(score.score).append(':').append(score.isSelf).append(' ');
		}
		return text.toString().trim();
	}

	/** Asks for the ranking and waits for it; the server answers in the order of the calls. */
	private static String requestRanking() throws Exception {
		// The count is taken before asking so the wait below ends on this request's answer, not on
		// one already recorded.
		int received = NativeGame.calls("ReceivedScores").size();
		SocialGamingManager.requestScores("social", "main", 0, 4, true);
		Harness.idleUntil(() -> NativeGame.calls("ReceivedScores").size() > received);
		return lastRanking();
	}

	@Test
	public void loggedInPlayersSeeTheRankingWithThemselvesMarkedByBestPoints() throws Exception {
		Harness.launch();
		// The rival is added before login, so the device's player is registered at login with the
		// next id; his nickname is read back at 47 rather than assumed.
		GameClient.getInstance().addPlayer("rival", 500);
		SocialGamingManager.login("social");
		Harness.awaitNative("ReceivedScores");
		String me = NinjaCatManager.getInstance(Application.getInstance()).getUser().getNickname();
		SocialGamingManager.sendScore("social", "main", 800);
		// GameClient keeps only a higher score, so 300 does not replace 800.
		SocialGamingManager.sendScore("social", "main", 300);
		GameClient.getInstance().addPlayer("champion", 900);
		// Sorted highest first: champion 900, the player 800 marked 1 as self, rival 500.
		assertEquals("champion:900:0 " + me + ":800:1 rival:500:0", requestRanking());

		NinjaCatManager.getInstance(Application.getInstance()).changeNickName("shadow");
		// The ranking is rebuilt from the held players on each request, so the new nickname shows
		// with the same 800 points and place.
		assertEquals("champion:900:0 shadow:800:1 rival:500:0", requestRanking());
		SocialGamingManager.logout("social");
		assertNull(NinjaCatManager.getInstance(Application.getInstance()).getUser());
	}

	@Test
	public void anActivityOfTheServerIsShownByItsNumber() throws Exception {
		Harness.launch();
		// Content "3" is what must reach the native game at 65 and be returned by
		// getGameActivity(24).
		GameClient.getInstance().addActivity(24, "3");
		SocialGamingManager.login("social");
		Harness.awaitNative("IsShowDialog");
		assertEquals("[IsShowDialog[3]]", NativeGame.calls("IsShowDialog").toString());
		assertEquals("3", NinjaCatManager.getInstance(Application.getInstance()).getGameActivity(24).getContent());
	}

	@Test
	public void theNinjaCatBackendFailsAchievementsAndShowsTheRanking() throws Exception {
		Harness.launch();
		// The backend is chosen by class name; the empty map gives it no settings.
		SocialGamingManager.init("com.hg.android.cocos2dx.hgutil.SocialGamingBackendNinjaCat", "social",
				new HashMap<String, String>());
		SocialGamingManager.login("social");
		Harness.awaitNative("ReceivedScores");
		// Clearing drops the login's calls, so the check at 79 sees only what the achievement call
		// caused.
		NativeGame.clear();
		SocialGamingManager.unlockAchievement("social", "first_blood");
		SocialGamingManager.showLeaderboard("social", "main", 0, 4);
		// Checked without waiting, so the failure must be reported before unlockAchievement
		// returns, while the leaderboard's scores come later from GameClient's thread and are
		// awaited at 81.
		assertEquals("[jniFireOnFailedToSubmitAchievement[social, first_blood]]",
				NativeGame.calls("jniFireOnFailedToSubmitAchievement").toString());
		Harness.awaitNative("ReceivedScores");
		SocialGamingManager.dispose("social");
	}
}
