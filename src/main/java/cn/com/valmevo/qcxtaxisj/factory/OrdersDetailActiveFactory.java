/*
 * Implements OrdersDetailService by building a new OrdersDetailActive from the given context and
 * token on every getActives call.
 */
package cn.com.valmevo.qcxtaxisj.factory;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.interfaces.OrdersDetailService;
import cn.com.valmevo.qcxtaxisj.order.OrdersDetailActive;

public class OrdersDetailActiveFactory implements OrdersDetailService {

	@Override
	public OrdersDetailActive getActives(Context context, String token) {
		return new OrdersDetailActive(context, token);
	}

}
