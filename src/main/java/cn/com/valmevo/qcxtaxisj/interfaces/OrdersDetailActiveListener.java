/*
 * Callbacks for actions on an order's detail page, mostly keyed by order id. They cover collecting
 * payment, pressing for money, the trajectory, the car's location, passenger info, a dispatch book
 * and evaluation. Some of them may throw JSONException or Exception.
 */
package cn.com.valmevo.qcxtaxisj.interfaces;

import org.json.JSONException;

public interface OrdersDetailActiveListener {
    void LineReceivables(long orders_id) throws JSONException;

    void pressForMoney(long orders_id, boolean provide);

    void onlineCollection(long orders_id);

    void getTrajectory(long orders_id, boolean actionName);

    void getTheCarsLocation(long orders_id, boolean actionName);

    void booksStateChange() throws Exception;

    void getPassgersInfo(long booksId, long orders_id, boolean provide) throws JSONException;

    /**
     * 获取调度单
     *
     * @param order_id   订单id
     * @param key        0:乘;1:空驶
     */
    void getNewBook(long order_id, boolean key);

    void evaluate(long ydOrderId, String des, float v);
}
