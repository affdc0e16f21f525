/*
 * Leaderboard entry with final fields; SocialGamingManager passes arrays of these to native code
 * when scores arrive.
 */
package com.hg.android.cocos2dx.hgutil;

public class SocialGamingScore {

	public final String playerIdentifier;
	public final String playerName;
	public final long score;
	public final int isSelf;

	public SocialGamingScore(String playerIdentifier, String playerName, long score, int isSelf) {
		this.playerIdentifier = playerIdentifier;
		this.playerName = playerName;
		this.score = score;
		this.isSelf = isSelf;
	}
}
