// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.pojo.exchange;

/** The answer to an exchange code: its reward list, null when nothing was granted. */
public class ExchangeCode {
	private final String rewardList;

	public ExchangeCode(String rewardList) {
		this.rewardList = rewardList;
	}

	public String getRewardList() {
		return rewardList;
	}
}
