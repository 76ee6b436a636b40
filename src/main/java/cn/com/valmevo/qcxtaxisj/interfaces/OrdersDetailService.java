package cn.com.valmevo.qcxtaxisj.interfaces;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.order.OrdersDetailActive;

/**
 * Implementations choose which OrdersDetailActive to build from the given type string.
 */
public interface OrdersDetailService {
    /**
     * 自动获取一个具体业务中流程 Activity
     * @param context 上下文
     * @param type String
     */
    OrdersDetailActive getActives(Context context, String type);
}
