// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.doAction.ranking;

import com.pxiaoao.pojo.UserGamePoint;

import java.util.List;

public interface IShowRankingDo {
	void doShowRanking(String userPoint, List<UserGamePoint> list);
}
