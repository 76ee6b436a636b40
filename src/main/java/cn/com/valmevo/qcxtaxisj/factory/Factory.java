/*
 * Abstract creator that returns an instance of the requested Product subclass.
 */
package cn.com.valmevo.qcxtaxisj.factory;

public abstract class Factory {

    public abstract <T extends Product> T createProduct(Class<T> product);

}
