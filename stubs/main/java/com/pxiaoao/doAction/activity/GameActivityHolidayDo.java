// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.doAction.activity;

import com.pxiaoao.pojo.activity.GameActivity;

import java.util.List;

public interface GameActivityHolidayDo {
	void doGameActities(List<GameActivity> gameActivities);
}
