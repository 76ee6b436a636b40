/*
 * Base for request handlers. The caller fills in session, context and mProduct, then calls the
 * execute overload that the subclass overrides. Results go back through mProduct, and an overload
 * that is not overridden does nothing.
 */
package cn.com.valmevo.qcxtaxisj.factory;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.interfaces.IProduct;

public abstract class Product {

    public SessionAdapter session;
    public Context context;
    public IProduct mProduct;

    public void setmProduct(IProduct mProduct) {
        this.mProduct = mProduct;
    }

    /**
     * 单参数请求；带状态码的 Handler（DriverHomeHandler 等）只用 execute(T, V)，不覆盖这个。
     */
    public <T> void execute(T t) {
    }

    /**
     * 带状态码的请求：状态码随应答交回 mProduct.resultCall。
     */
    public <T, V> void execute(T t, V code) {
    }

}
