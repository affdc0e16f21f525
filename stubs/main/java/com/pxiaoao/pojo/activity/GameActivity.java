// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.pojo.activity;

/** An activity (holiday event) of the game: its type and its content. */
public class GameActivity {
	private final int type;
	private final String content;

	public GameActivity(int type, String content) {
		this.type = type;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
