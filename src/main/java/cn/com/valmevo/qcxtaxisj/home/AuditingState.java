/*
 * Drives the home screen in the auditing state. initView looks up the drawer header views and the
 * main-screen views from the activity's root, then shows the registration panel and hides the main
 * content. register, perfectInfo and auditing only toggle visibility on those cached views, so
 * initView must run first or they dereference null fields. The listening, close-the-car and
 * online-time callbacks do nothing in this state.
 */
package cn.com.valmevo.qcxtaxisj.home;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.util.Util;

/**
 * 审核状态下的主页面视图
 */
public class AuditingState implements HomeState{

    /**
     * Bound in initView; the drawer header supplies personInfoView and loginView, the activity
     * root supplies the rest.
     */
    private RelativeLayout personInfoView,loginView,auditingView,content_main;

    private NavigationView navigationView;

    private TextView mCenter_text,alertView;

    private View navHeaderView;

    private View rootView;

    public TextView getAlertView() {
        return alertView;
    }

    public TextView getmCenter_text() {
        return mCenter_text;
    }

    public RelativeLayout getContent_main() {
        return content_main;
    }

    public RelativeLayout getAuditingView() {
        return auditingView;
    }

    @Override
    public void initView(Context context) {
        // The root view is resolved only on the first call; later calls reuse it even if a
        // different context is passed.
        if(rootView == null){
            rootView = Util.getRootView((Activity)context);
        }
        navigationView = (NavigationView) Util.findView(R.id.nav_view,rootView);
        navHeaderView = navigationView.getHeaderView(0);
        personInfoView = (RelativeLayout) Util.findView(R.id.personInfoView,navHeaderView);
        loginView = (RelativeLayout) Util.findView(R.id.loginView,navHeaderView);
        // The panel with the registerView id is kept here as auditingView and is toggled against
        // content_main, as ListeningOrderState also does.
        auditingView = (RelativeLayout) Util.findView(R.id.registerView, rootView);
        alertView = (TextView) Util.findView(R.id.center_alert, rootView);
        mCenter_text = (TextView) Util.findView(R.id.center_text ,rootView);
        content_main = (RelativeLayout) Util.findView(R.id.content_main ,rootView);

        auditingView.setVisibility(View.VISIBLE);
        content_main.setVisibility(View.GONE);
    }

    @Override
    public void register(Context context) {
        // Shows the login entry in the drawer header in place of the personal-info block.
        loginView.setVisibility(View.VISIBLE);
        personInfoView.setVisibility(View.GONE);
    }

    @Override
    public void perfectInfo(Context context) {
        loginView.setVisibility(View.GONE);
        personInfoView.setVisibility(View.VISIBLE);

        auditingView.setVisibility(View.VISIBLE);
        content_main.setVisibility(View.GONE);
        // perfectInfo and auditing differ only in this line: the centre text is shown for
        // perfectInfo and hidden for auditing.
        mCenter_text.setVisibility(View.VISIBLE);

        alertView.setVisibility(View.VISIBLE);
    }

    @Override
    public void auditing(Context context) {
        loginView.setVisibility(View.GONE);
        personInfoView.setVisibility(View.VISIBLE);

        auditingView.setVisibility(View.VISIBLE);
        content_main.setVisibility(View.GONE);
        mCenter_text.setVisibility(View.GONE);

        alertView.setVisibility(View.VISIBLE);
    }

    @Override
    public void listeningList(Context context) {

    }

    @Override
    public void closeTheCar(Context context) {

    }

    @Override
    public void onLineTimeCount(Context context) {

    }

}
