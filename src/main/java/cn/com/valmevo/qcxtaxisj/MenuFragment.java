/*
 * Builds a side drawer that slides in over a host activity's container. The constructor makes the
 * container visible, creates two 300 ms slide animations, and inflates the menu layout as a
 * full-size overlay that stays invisible until opened, then fills the name and phone from the
 * session store. open, close and toggle keep isOpen in step with the slide of left_content, and
 * onBack lets the host close the drawer before leaving. OnRefresh fetches counts from the server
 * and reloads the local name, phone and avatar. Taps on menu rows open other screens after a login
 * check, and a tap on right_space closes the drawer.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.CompleteUsersInfoActivity;
import cn.com.valmevo.qcxtaxisj.bean.UserProfile;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.datas.TaxiData;
import cn.com.valmevo.qcxtaxisj.three.activity.Message;
import cn.com.valmevo.qcxtaxisj.three.activity.OrderHistory;
import cn.com.valmevo.qcxtaxisj.util.LoginUtil;
import cn.com.valmevo.qcxtaxisj.util.ShareUtils;
import cn.com.valmevo.qcxtaxisj.util.TaxiImageLoader;

/**
 * <p>抽屉</p>
 */
public class MenuFragment implements View.OnClickListener {
    /**
     * Host activity; used to inflate views, to start screens and to build the session store.
     */
    private Activity context;
    /**
     * Shows the call number; it starts as "0" and is overwritten after each successful getUserInfo
     * response.
     */
    public TextView number;
    private TextView mTv_name;
    private TextView mTv_phone;
    private TextView mTv_ordernum;
    private TextView mMessage_num;
    private TextView mWeiyue_num;
    /**
     * Last profile returned by the server; null until the first successful getUserInfo response.
     */
    UserProfile user;
    SessionAdapter session;
    private TextView myMsgNumber;
    /**
     * Flipped at once by open and close, and read by the closing animation's end listener to
     * decide whether to hide the overlay.
     */
    private boolean isOpen = false;
    private ViewGroup backView;
    /**
     * The inflated overlay. All lookups through findViewById search only inside it.
     */
    private View currentView;
    /**
     * The panel that slides; right_space is the area beside it, and a tap there closes the drawer.
     */
    private View left_content;
    private View right_space;
    private Animation left_right, right_left; // 动画
    ImageView mImageView_head;

    public static void setNumber(String msg) {
    }

    /**
     * backView must be a non-null container that can take children. initview adds the overlay to
     * it, and open/close need both animations built by initAnim.
     */
    public MenuFragment( Activity contxt,  ViewGroup backView) {
        this.context = contxt;
        this.backView = backView;
        backView.setVisibility(View.VISIBLE);
        initAnim();
        initview();
    }

    private Activity getActivity(){
        return this.context;
    }
    private void startActivity(Intent intent){
        this.context.startActivity(intent);
    }

    /**
     * Returns true when the host should handle back as usual. When the drawer is open it starts
     * closing and returns false, so the press is used up.
     */
    public boolean onBack() {
        if (isOpen) {
            close();
            return false;
        } else {
            return true;
        }
    }

    public void open() {
        // The overlay is made visible before the slide starts, so the panel can be seen moving in.
        // clearAnimation stops a running closing slide, whose end listener then sees isOpen true
        // and leaves the overlay shown.
        currentView.setVisibility(View.VISIBLE);
        isOpen = true;
        left_content.clearAnimation();
        left_content.startAnimation(left_right);
    }

    public void toggle() {
        if (isOpen)
            close();
        else
            open();
    }

    /**
     * isOpen flips at once, so a toggle during the slide reopens the drawer. The overlay stays
     * visible until the right_left listener hides it when the slide ends, unless it was opened again.
     */
    public void close() {
        isOpen = false;
        left_content.clearAnimation();
        left_content.startAnimation(right_left);

    }

    private void initAnim() {
        // X runs from -1 to 0 parent widths, so the panel starts one full width to the left and
        // ends in place. For example, in a 1080 px parent it starts at -1080 px. right_left runs
        // the same path in reverse.
        left_right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        right_left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        left_right.setDuration(300);
        right_left.setDuration(300);
        left_right.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        right_left.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A closing slide cut short by open() ends too; the reopened drawer stays shown.
                if (!isOpen) currentView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private View findViewById(int id){
        return this.currentView.findViewById(id);
    }

    /**
     * Must run after the constructor sets backView, since it adds the overlay to it.
     */
    private void initview() {
        this.session = new SessionAdapter(getActivity());
        // Inflated with no root, so the full-size layout params are supplied by addView below.
        currentView = LayoutInflater.from(this.context).inflate(R.layout.menu_frame, null);
        currentView.setVisibility(View.INVISIBLE);
        backView.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These lookups only work after the inflate above, because findViewById searches
        // currentView.
        left_content = (View) findViewById(R.id.left_content);
        right_space = (View) findViewById(R.id.right_space);
        right_space.setOnClickListener(this);

        mImageView_head = (ImageView) findViewById(R.id.imageView_head);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_phone = (TextView) findViewById(R.id.tv_phone);
        mTv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
        mMessage_num = (TextView) findViewById(R.id.message_num);
        mWeiyue_num = (TextView) findViewById(R.id.weiyue_num);
        View mMytakepart_view = (View) findViewById(R.id.mytakepart_view);
        View mMyshort_view = (View) findViewById(R.id.myshort_view);
        View mMybreak_view = (View) findViewById(R.id.mybreak_view);
        View mMyidea_view = (View) findViewById(R.id.myidea_view);
        View mMymoney_view = (View) findViewById(R.id.mymoney_view);
        View mShare_view = (View) findViewById(R.id.share_view);
        myMsgNumber = (TextView) findViewById(R.id.myMsgNumber);
        number = (TextView) findViewById(R.id.tv_takepart_num);
        // Placeholder until the server replies.
        number.setText("0");
        findViewById(R.id.person_info_layout).setOnClickListener(this);
        mMybreak_view.setOnClickListener(this);
        mMytakepart_view.setOnClickListener(this);
        mMyshort_view.setOnClickListener(this);
        mMyidea_view.setOnClickListener(this);
        mMymoney_view.setOnClickListener(this);
        mShare_view.setOnClickListener(this);
        String name = session.get("_TAXI_NAME");
        // With no stored name, a fixed fallback title is shown instead.
        if(TextUtils.isEmpty(name)){
            mTv_name.setText("黔出行");
        }else{
            // 姓名
            mTv_name.setText(""+session.get("_TAXI_NAME"));
        }
        String phone = session.get("_TAXI_PHONE");
        if(TextUtils.isEmpty(phone)){
            // 手机号
            mTv_phone.setText("");
        }else{
            // 手机号
            mTv_phone.setText(""+session.get("_TAXI_PHONE"));
        }
    }
    /**
     * getUserInfo only queues the request. The name, phone and avatar are refreshed from the
     * session right away, and the counts arrive later in the callback.
     */
    public void OnRefresh() {
        getUserInfo();
        this.initLocalInfo();
        String phone = session.get("_TAXI_PHONE");
        if(TextUtils.isEmpty(phone)){
            // 手机号
            mTv_phone.setText("");
        }else{
            // 手机号
            mTv_phone.setText(""+session.get("_TAXI_PHONE"));
        }

    }
    private void initLocalInfo(){
        String name = session.get("_TAXI_NAME");
        if(TextUtils.isEmpty(name)){
            mTv_name.setText("黔出行");
        }else{
            // 姓名
            mTv_name.setText(""+session.get("_TAXI_NAME"));
        }
        String phone = session.get("_TAXI_PHONE");
        if(TextUtils.isEmpty(phone)){
            // 手机号
            mTv_phone.setText("");
        }else{
            // 手机号
            mTv_phone.setText(""+session.get("_TAXI_PHONE"));
        }
        String avatar = session.get("_AVATAR");
        // With no stored avatar, the image view keeps whatever it showed before.
        if(!TextUtils.isEmpty(avatar)){
            TaxiImageLoader.getInstance(getActivity()).display(mImageView_head, avatar);
        }
    }

    /**
     * Closes the session store opened in initview. The host should call this once, when it is torn
     * down.
     */
    public void onDestroy(){
        if(this.session!=null)
            this.session.close();
    }
    public void getUserInfo() {
        new TaxiData().getStatByTaxiId(new LoadCallback<Result<UserProfile>>() {
            @Override
            public void handle(Result<UserProfile> param) {
                // On a failed result nothing changes, so the labels keep their earlier values. The
                // call number fills two labels and the message count fills two labels.
                if (param.ok()) {
                    user = param.getData();
                    mTv_ordernum.setText(user.getCallNumber());
                    mWeiyue_num.setText(user.getLevel()+"");

                    mMessage_num.setText(user.getMsgNumber());
                    number.setText(user.getCallNumber());
                    myMsgNumber.setText(user.getMsgNumber());
                }
            }

            @Override
            public void complete() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every destination except share and right_space is behind LoginUtil.loginCheck, so
        // nothing opens from here when it returns false. Opening a screen does not close the
        // drawer.
        switch (v.getId()) {

            case R.id.share_view: {
                // 分享
                ShareUtils.showShare(getActivity());
            }
            break;
            case R.id.mymoney_view: {
                // 钱包
                if(LoginUtil.loginCheck(getActivity()))
                    startActivity(new Intent(getActivity(), MyQainBaoActivity.class));
            }
            break;
            case R.id.myshort_view: {
                // 我的短信
                if(LoginUtil.loginCheck(getActivity()))
                    startActivity(new Intent(getActivity(), Message.class));
            }
            break;
            case R.id.myidea_view: {
                // 我的设置
                if(LoginUtil.loginCheck(getActivity()))
                    startActivity(new Intent(getActivity(), AppSetActivity.class));
            }
            break;
            case R.id.mytakepart_view: {
                // 历史订单
                if(LoginUtil.loginCheck(getActivity()))
                    startActivity(new Intent(getActivity(), OrderHistory.class));
            }
            break;
            case R.id.mybreak_view: {
                // 我的评价
                if(LoginUtil.loginCheck(getActivity()))
                    startActivity(new Intent(getActivity(), PingJiaActivity.class));

            }
            break;
            case R.id.person_info_layout: {
                // 个人信息
                if(LoginUtil.loginCheck(getActivity()))
                    personInfo();
            }
            break;
            case R.id.right_space: {
                close();
            }
            break;
            default:
                break;
        }
    }

    private void personInfo() {
        startActivity(new Intent(getActivity(), CompleteUsersInfoActivity.class));
    }

}
