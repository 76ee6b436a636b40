/*
 * Holds one process-wide OrderContext whose state starts as a TaxiOrderState; ordersDetail is the
 * only call it forwards to the current state.
 */
package cn.com.valmevo.qcxtaxisj.order;

import android.content.Context;

public class OrderContext {
    static OrderContext sContext = new OrderContext();
    OrderState mState = new TaxiOrderState();

    public static OrderContext getContext(){
        return sContext;
    }

    public void setmState(OrderState mState){
        this.mState = mState;
    }

    public void ordersDetail(Context context){
        mState.ordersDetail(context);
    }
}
