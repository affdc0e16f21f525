// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.pojo;

/** A player as the server keeps it. */
public class User {
	private final int id;
	private String nickname;
	private int gameId;

	public User(int id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
}
