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

    public abstract  <T> void execute(T t);

}
