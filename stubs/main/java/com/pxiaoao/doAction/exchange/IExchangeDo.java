// Stand-in for the game server's client SDK (com.pxiaoao): the game server is not rebuilt.
package com.pxiaoao.doAction.exchange;

import com.pxiaoao.pojo.exchange.ExchangeCode;

public interface IExchangeDo {
	void doExchange(int state, String info, ExchangeCode exchangeCode);
}
