/*
 * Logged-out behaviour: each action opens LoginActivity.
 */
package cn.com.valmevo.qcxtaxisj.login;

import android.content.Context;
import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.LoginActivity;

/**
 * 未登录状态：跳转和评论都先去登录页。
 */
public class LogoutState implements UserState {

    @Override
    public void forward(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void comment(Context context) {
        // Comments need a login too, so this reuses forward.
        forward(context);
    }

}
