// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.doAction.user;

public interface ICompleteInfoDo {
	void doCompleteInfo(int result);
}
