/*
 * Lists the order requests an order product must send, each taking its request body as a generic
 * value.
 */
package cn.com.valmevo.qcxtaxisj.factory;

/**
 * 工厂产品抽象类
 * 规定 产品实现的接口方法
 */

public abstract class OrderProduct extends Product {
    //取消订单
    public abstract <T> void cancelBook(T t);

    //处理预定单
    public abstract <T> void handleBook(T t);

    //通过状态查询订单
    public abstract <T> void queryBook(T t);

    //查询是否有拼车订单
    public abstract <T> void queryCarpoolBook(T t);

    //火车站接口
    public abstract <T> void onTrainReqAction(T t);

    //车辆状态改变
    public abstract <T> void carStateChange(T t);

    //行程自动结束
    public abstract <T> void autoFinishBytaxi(T t);

    //在线支付回调
    public abstract <T> void onlineReceivables(T t);

    //司机评价
    public abstract <T> void setDriverReview(T t);

    //轮询接单司机位置
    public abstract <T> void getTaxiLocation(T t);

    //拼车,获取上车点的乘客id
    public abstract <T> void getTraReq(T t);

    /**
     * Given status 11 by OrderHandler, the last of the codes.
     */
    public abstract <T> void reminderPay(T t);

}
