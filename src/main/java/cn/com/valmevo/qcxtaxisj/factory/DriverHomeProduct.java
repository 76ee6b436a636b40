/*
 * Adds the driver home requests to Product, each taking its request body as a generic value.
 */
package cn.com.valmevo.qcxtaxisj.factory;

/**
 * 工厂产品抽象类
 * 规定 产品实现的接口方法
 */

public abstract class DriverHomeProduct  extends Product {
    public abstract <T> void verifyToken(T t);

    public abstract <T> void getTaxiIsWork(T t);

    //上下班
    public abstract <T, V> void outInAction(T t, V v);

}
