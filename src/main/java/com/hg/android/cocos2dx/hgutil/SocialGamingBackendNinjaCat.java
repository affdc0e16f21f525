/*
 * Carries out SocialGamingBackend's calls for one module. Anything the game server supports is
 * passed to NinjaCatManager, which is fetched again on each call from the Application instance.
 * Every other call answers at once through SocialGamingManager's static fire methods, with the
 * module's identifier, so the native side is never left waiting. No state is kept except the
 * identifier that init stores.
 */
package com.hg.android.cocos2dx.hgutil;

import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

/**
 * Social gaming through NinjaCat, this app's game server. Login, logout, scores and the
 * leaderboard go to NinjaCatManager; achievements and requests, which NinjaCat has no counterpart
 * for, answer through their failure callbacks.
 */
public class SocialGamingBackendNinjaCat extends SocialGamingBackend {

	/**
	 * Set by init and passed to every fire callback; it stays null until init has run.
	 */
	private String moduleIdentifier;

	@Override
	public void init(String moduleIdentifier, HashMap<String, String> moduleData) {
		this.moduleIdentifier = moduleIdentifier;
	}

	@Override
	public void dispose() {
	}

	private NinjaCatManager ninjaCat() {
		return NinjaCatManager.getInstance(Application.getInstance());
	}

	@Override
	public void login() {
		ninjaCat().loginGame();
	}

	@Override
	public void logout() {
		ninjaCat().loginOut();
	}

	/**
	 * The board name, context, time scope and alltime flag are ignored here: the ranking UI is
	 * shown, and no scores are handed back.
	 */
	@Override
	public void requestScores(String leaderboardName, SocialGamingManager.LeaderboardContext context,
			SocialGamingManager.LeaderboardTimescope timeScope, boolean alltime) {
		ninjaCat().showRanking();
	}

	@Override
	public void showLeaderboard(String leaderboardName, SocialGamingManager.LeaderboardContext context,
			SocialGamingManager.LeaderboardTimescope timeScope) {
		ninjaCat().showRanking();
	}

	@Override
	public void sendScore(String leaderboardName, long score) {
		// The long is cut to int, so a score above Integer.MAX_VALUE wraps around; for example,
		// 2147483648 is sent as -2147483648.
		ninjaCat().submitPoint((int) score);
	}

	@Override
	public void requestAchievements() {
		// Answers as a failure straight away, with no achievement data.
		SocialGamingManager.fireOnFailedToReceiveAchievements(moduleIdentifier);
	}

	@Override
	public void setAchievementProgress(String achievementIdentifier, int percent, int steps) {
		SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, achievementIdentifier);
	}

	@Override
	public void unlockAchievement(String achievementIdentifier) {
		SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, achievementIdentifier);
	}

	@Override
	public void showAchievements() {
		// Reports the UI as closed at once, because nothing is shown.
		SocialGamingManager.fireOnClosedUI(moduleIdentifier);
	}

	@Override
	public void getRequests(boolean forceReload) {
		SocialGamingManager.fireOnFailedToReceiveRequests(moduleIdentifier);
	}

	@Override
	public void acceptRequest(String requestIdentifier) {
		SocialGamingManager.fireOnFailedToAcceptRequest(moduleIdentifier, requestIdentifier);
	}

	@Override
	public void dismissRequest(String requestIdentifier) {
		SocialGamingManager.fireOnFailedToDismissRequest(moduleIdentifier, requestIdentifier);
	}

	@Override
	public void sendRequest(int skuId, byte[] statusData, byte[] imageData, String message) {
		// The false flag goes with every failed send from this backend.
		SocialGamingManager.fireOnFailedToSendRequest(moduleIdentifier, false);
	}

	@Override
	public void showRequests() {
		SocialGamingManager.fireOnClosedUI(moduleIdentifier);
	}

	@Override
	public void requestAvatar(String userID, String avatarType) {
		// Every avatar request comes back as loaded with a null image.
		SocialGamingManager.fireOnAvatarLoaded(moduleIdentifier, userID, null);
	}
}
