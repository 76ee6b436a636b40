package cn.com.valmevo.qcxtaxisj.home;

import android.content.Context;

/**
 * 主页面状态
 */
public interface HomeState {
    /**
     * 完善信息
     * @param context
     */
    void perfectInfo(Context context);

    /**
     * 审核，正常
     * @param context
     */
    void auditing(Context context);

    /**
     * 初始化主页面视图
     * @param context
     */
    void initView(Context context);

    /**
     * 听单状态
     * @param context
     */
    void listeningList(Context context);

    /**
     * 去出车
     * @param context
     */
    void closeTheCar(Context context);

    /**
     * 注册新用户
     * @param context
     */
    void register(Context context);

    /**
     *在线时长
     * @param context
     */
    void onLineTimeCount(Context context);
}
