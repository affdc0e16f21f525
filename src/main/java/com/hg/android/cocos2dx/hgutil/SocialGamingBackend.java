package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Contract for social gaming services, set up per module identifier through init. All operations
 * return nothing.
 */
public abstract class SocialGamingBackend {

	/**
	 * Initialize the backend.
	 * @param moduleIdentifier	The module identifier
	 * @param moduleData	A key-value dictionary that can be used to read configuration params
	 */
	public abstract void init(String moduleIdentifier, HashMap<String, String> moduleData);
	
	/**
	 * Disposes management related structures. E.g. managed collections, event handlers.
	 */
	public abstract void dispose();
	
	
	public abstract void login();
	public abstract void logout();
	
	
	public abstract void requestScores(String leaderboardName, SocialGamingManager.LeaderboardContext context, SocialGamingManager.LeaderboardTimescope timeScope, boolean alltime);
	public abstract void showLeaderboard(String leaderboardName, SocialGamingManager.LeaderboardContext context, SocialGamingManager.LeaderboardTimescope timeScope);
	public abstract void sendScore(String leaderboardName, long score);
	
	
	public abstract void requestAchievements();
	/**
	 * Both percent and steps are passed. Which one applies is left to the backend.
	 */
	public abstract void setAchievementProgress(String achievementIdentifier, int percent, int steps);
	public abstract void unlockAchievement(String achievementIdentifier);
	public abstract void showAchievements();
	
	public abstract void getRequests(boolean forceReload);
	public abstract void acceptRequest(String requestIdentifier);
	public abstract void dismissRequest(String requestIdentifier);
	/**
	 * The status and image data are passed to the backend as raw bytes.
	 */
	public abstract void sendRequest(int skuId, byte[] statusData, byte[] imageData, String message);
	public abstract void showRequests();
	
	public abstract void requestAvatar( String userID, String avatarType );
	
}
