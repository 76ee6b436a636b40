/*
 * Holds one process-wide HomeContext whose current HomeState starts as an AuditingState. Every
 * public call is forwarded unchanged to that state. setmState swaps the state, and the new state's
 * views stay unbound until its initView runs.
 */
package cn.com.valmevo.qcxtaxisj.home;

import android.content.Context;

public class HomeContext {
    static HomeContext sContext = new HomeContext();
    HomeState mState = new AuditingState();

    public static HomeContext getContext(){
        return sContext;
    }

    public void setmState(HomeState mState){
        this.mState = mState;
    }

    public void perfectInfo(Context context){
        mState.perfectInfo(context);
    }
    public void auditing(Context context){
        mState.auditing(context);
    }
    public void initView(Context context){
        mState.initView(context);
    }
    public void listeningList(Context context){
        mState.listeningList(context);
    }
    public void closeTheCar(Context context){
        mState.closeTheCar(context);
    }
    public void register(Context context){
        mState.register(context);
    }
    public void onLineTimeCount(Context context){
        mState.onLineTimeCount(context);
    }
}
