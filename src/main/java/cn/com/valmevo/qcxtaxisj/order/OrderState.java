package cn.com.valmevo.qcxtaxisj.order;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.bean.BookBean;

/**
 * 1.订单详情
 * 2.出车评价
 * 3.客户付款
 * 4.订单取消
 */
public interface OrderState {

    /**
     * 显示订单详情
     * @param context
     */
    void ordersDetail(Context context);

    /**
     * 初始化订单详情数据
     * @param bookBean
     * @param context
     */
    void initOrderData(BookBean bookBean,Context context);

    /**
     * 出车评价
     * @param context
     */
    void ordersEvaluate(Context context);


    /**
     * 客户付款
     * @param context
     */
    void ordersPay(Context context);

    /**
     * 订单取消，订单详情页展示。
     * @param context
     */
    void OrdersCancellation(Context context);
}
