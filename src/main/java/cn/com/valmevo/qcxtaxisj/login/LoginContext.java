/*
 * A single shared instance routes menu entries through the current UserState, which starts as
 * LogoutState. Each entry first calls the state's forward (comment for evaluations), then opens
 * its page only if the state is a LoginedState. While logged out, only the login page opens.
 */
package cn.com.valmevo.qcxtaxisj.login;

import android.content.Context;
import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.AppSetActivity;
import cn.com.valmevo.qcxtaxisj.MyQainBaoActivity;
import cn.com.valmevo.qcxtaxisj.PingJiaActivity;
import cn.com.valmevo.qcxtaxisj.activity.CompleteUsersInfoActivity;
import cn.com.valmevo.qcxtaxisj.activity.MyOrderHistoryActivity;
import cn.com.valmevo.qcxtaxisj.three.activity.Message;

/**
 * 登录状态的唯一上下文：菜单入口先交给当前状态（未登录时去登录页），已登录时再打开对应页面。
 * 起始为未登录。
 */
public class LoginContext {
    /**
     * Created eagerly, so getsLoginContext never returns null.
     */
    private static LoginContext sLoginContext = new LoginContext();
    private UserState mState = new LogoutState();

    public static LoginContext getsLoginContext() {
        return sLoginContext;
    }

    public void setmState(UserState mState) {
        this.mState = mState;
    }

    /** 个人资料（完善信息、审核） */
    public void auditInfo(Context context) {
        forward(context, CompleteUsersInfoActivity.class);
    }

    /** 我的订单 */
    public void orderList(Context context) {
        forward(context, MyOrderHistoryActivity.class);
    }

    /** 我的钱包 */
    public void wallet(Context context) {
        forward(context, MyQainBaoActivity.class);
    }

    /** 我的消息 */
    public void pMessage(Context context) {
        forward(context, Message.class);
    }

    /** 我的评价 */
    public void pEvaluate(Context context) {
        // Uses comment instead of forward, so a state may handle evaluations differently.
        mState.comment(context);
        open(context, PingJiaActivity.class);
    }

    /** 设置 */
    public void pSettings(Context context) {
        forward(context, AppSetActivity.class);
    }

    private void forward(Context context, Class<?> page) {
        mState.forward(context);
        open(context, page);
    }

    private void open(Context context, Class<?> page) {
        // Checked after the state's call, so the page opens according to whichever state is
        // current at that moment.
        if (mState instanceof LoginedState) {
            context.startActivity(new Intent(context, page));
        }
    }
}
