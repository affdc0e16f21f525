// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.pojo;

/** One line of the ranking: a player and the points he holds. */
public class UserGamePoint {
	private final int userId;
	private final String nickName;
	private final int point;

	public UserGamePoint(int userId, String nickName, int point) {
		this.userId = userId;
		this.nickName = nickName;
		this.point = point;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public int getPoint() {
		return point;
	}

	@Override
	public String toString() {
		return userId + ":" + nickName + ":" + point;
	}
}
