/*
 * Order list adapter that takes all row building and actions from OrderListAdapter, passing null
 * where the parent takes a list view.
 */
package cn.com.valmevo.qcxtaxisj.two.Adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsListView;

import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;

import java.util.List;

/**
 * 第二页（已接订单）的列表适配器：行的样子和操作同待接订单列表，数据为已接订单。
 */
public class TwoPagerAdapter extends OrderListAdapter {

	public TwoPagerAdapter(Context context, List<BookBean> orderList, Handler handler) {
		super(context, orderList, handler, (AbsListView) null);
	}
}
