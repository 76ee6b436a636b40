/*
 * A user state whose forward and comment actions both do nothing when called.
 */
package cn.com.valmevo.qcxtaxisj.login;

import android.content.Context;

public class LoginedState implements UserState {

    @Override
    public void forward(Context context) {
        //noop

    }

    @Override
    public void comment(Context context) {
        //noop

    }

}
