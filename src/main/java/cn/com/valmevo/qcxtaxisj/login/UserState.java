/*
 * Defines the two actions a user state must implement, each taking a Context.
 */
package cn.com.valmevo.qcxtaxisj.login;

import android.content.Context;

public interface UserState {

    /**
     * 跳转
     */
    public void forward(Context context);

    /**
     * 评论
     */
    public void comment(Context context);
    
}
