/*
 * Shows the driver's own profile page inside a host activity. Name, number, phone and avatar come
 * from the local session. Trip and earnings counters and online time are fetched asynchronously
 * through TaxiData, and the host's HeadView spinner shows while that request runs. A menu pager is
 * filled with two fixed entries. The stats are fetched again whenever a
 * "taxi_realtime_state_change" event arrives. That observer is added in onCreate and removed in
 * onDestroy. Because views are looked up through getParent(), the activity must run embedded in a
 * parent whose layout has headView and viewpager.
 */
package cn.com.valmevo.qcxtaxisj.four.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseFragmentActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.MenuBean;
import cn.com.valmevo.qcxtaxisj.bean.UserProfile;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.custom.InsideViewPager;
import cn.com.valmevo.qcxtaxisj.datas.TaxiData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.four.adapter.MeFunctionAdapter;
import cn.com.valmevo.qcxtaxisj.library.CirclePageIndicator;
import cn.com.valmevo.qcxtaxisj.three.activity.Message;
import cn.com.valmevo.qcxtaxisj.three.activity.OrderHistory;

import com.google.bitmapfun.ImageFetcher;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MeActivity extends BaseFragmentActivity {

	TextView nameTv;
	TextView numberTv;
	TextView mobileTv,breachNumberTv;
	/**
	 * Nested pager; initView points it at the host's own view pager through setViewParent.
	 */
	InsideViewPager pager;
	MeFunctionAdapter pagerAdapter;
	/**
	 * The same list instance is handed to pagerAdapter in initView, so initPage adds to it and
	 * then notifies the adapter instead of replacing it.
	 */
	List<MenuBean> datas;

	CirclePageIndicator mIndicator;
	ImageView avatarIv;
	/**
	 * Its disk cache is flushed in onPause and closed in onDestroy, so it lives exactly as long as
	 * the activity.
	 */
	ImageFetcher imgFetcher = new ImageFetcher();

	TextView ydMoneyTv;
	TextView callNumberTv;

	TextView scoreTv;
	TextView rmbTv;
	/**
	 * Holds the last successful stats response; a failed response leaves the previous value in
	 * place.
	 */
	UserProfile user;
	TextView meOnlineDay;
	TextView meOnlineMonth;
	TextView meOnlineTotle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.me);
		// initView must run first: initData writes into the views it finds and appends to the
		// datas list it creates.
		initView();
		initData();
		initEventListen();
	}
	private void initEventListen() {
		// Paired with deleteObserver in onDestroy, so the bus stops calling initRealtimeState once
		// the activity is gone.
		EventBus.getInstance().addObserver("taxi_realtime_state_change", taxiRealTimeStateChange);
	}
	@Override
	public void onPause() {
		super.onPause();
		imgFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgFetcher.closeCache();
		// Uses the same observer instance that was registered, which lets the bus find and remove
		// it.
		EventBus.getInstance().deleteObserver("taxi_realtime_state_change", taxiRealTimeStateChange);
	}

	private void initData() {
		imgFetcher.setImageFadeIn(false);
		initLocalInfo();
		initRealtimeState();
		initPage();
	}

	private void initLocalInfo() {
		// Reads the values saved under the _TAXI_NAME, _TAXI_NUMBER, _TAXI_PHONE and _AVATAR keys
		// and shows them as they are.
		SessionAdapter session = new SessionAdapter(self);
		nameTv.setText(session.get("_TAXI_NAME"));
		numberTv.setText(session.get("_TAXI_NUMBER"));
		mobileTv.setText(session.get("_TAXI_PHONE"));
		String avatar = session.get("_AVATAR");
		// An empty or missing avatar URL skips the fetch, so avatarIv keeps whatever image the
		// layout gave it.
		if (!TextUtils.isEmpty(avatar))
			imgFetcher.loadImage(avatar, avatarIv, R.mipmap.ic_launcher);
	}

	@SuppressLint("StringFormatMatches")
	private void initRealtimeState() {
		// The three online-time lines are reset to 0 on every call, including refreshes from the
		// event observer. Until the new response arrives they show zero rather than stale values.
		meOnlineDay.setText(getString(R.string.me_online_day, 0));
		meOnlineMonth.setText(getString(R.string.me_online_month, 0));
		meOnlineTotle.setText(getString(R.string.me_online_totle, 0));
		// The progress bar lives in the host activity's layout, not in this one.
		HeadView headView = (HeadView) getParent().findViewById(R.id.headView);
		final ProgressBar progress = headView.getProgressBar();
		progress.setVisibility(View.VISIBLE);
		new TaxiData().getStatByTaxiId(new LoadCallback<Result<UserProfile>>() {

			@Override
			public void handle(Result<UserProfile> param) {
				// Only a successful result updates the counters. Otherwise they keep their earlier
				// text, while the online-time lines stay at the zeros set above.
				if (param.ok()) {
					user = param.getData();
					ydMoneyTv.setText(user.getYdMoney());
					callNumberTv.setText(user.getCallNumber());
					breachNumberTv.setText(user.getBreachCount());
					scoreTv.setText(user.getScore());
					rmbTv.setText(user.getRmb());
					meOnlineDay.setText(getString(R.string.me_online_day, user.getOnLineMinuteOfToDay()));
					meOnlineMonth.setText(getString(R.string.me_online_month, user.getOnlineHoursOfMonth()));
					meOnlineTotle.setText(getString(R.string.me_online_totle, user.getOnlineDays()));
				}
			}

			@Override
			public void complete() {
				// Hides the spinner made visible before the request was sent.
				progress.setVisibility(View.GONE);
			}
		});
	}

	private void initPage() {

		// Two fixed menu entries, ids and seq 7 and 8, each carrying action type 2 and a target
		// activity class name as its action.
		MenuBean m7 = new MenuBean();
		m7.setInternal(true);
		m7.setId(7);
		m7.setSeq(7);
		m7.setName(getString(R.string.menu_history));
		m7.setImgRes(R.drawable.me_order);
		m7.setActionType(2);
		m7.setAction(OrderHistory.class.getName());
		datas.add(m7);

		MenuBean m8 = new MenuBean();
		m8.setInternal(true);
		m8.setId(8);
		m8.setSeq(8);
		m8.setName(getString(R.string.menu_msg));
		m8.setImgRes(R.drawable.me_msg);
		m8.setActionType(2);
		m8.setAction(Message.class.getName());
		datas.add(m8);

		// Needed because the adapter was attached in initView while the list was still empty.
		pagerAdapter.notifyDataSetChanged();
	}

	private void initView() {
		avatarIv = (ImageView) findViewById(R.id.me_avatar);
		nameTv = (TextView) findViewById(R.id.me_name);
		numberTv = (TextView) findViewById(R.id.me_number);
		mobileTv = (TextView) findViewById(R.id.me_mobile);
		ydMoneyTv = (TextView) findViewById(R.id.me_line_money_val);
		callNumberTv = (TextView) findViewById(R.id.me_line_callNumber_val);
		breachNumberTv = (TextView) findViewById(R.id.me_line_breach_val);
		scoreTv = (TextView) findViewById(R.id.me_line_score_val);
		rmbTv = (TextView) findViewById(R.id.me_line_rmb_val);

		meOnlineDay = (TextView) findViewById(R.id.me_online_day);
		meOnlineMonth = (TextView) findViewById(R.id.me_online_month);
		meOnlineTotle = (TextView) findViewById(R.id.me_online_totle);

		pager = (InsideViewPager) findViewById(R.id.me_pager);
		// Hands the pager the host's view pager, which is why this activity depends on the parent
		// layout having that id.
		pager.setViewParent((ViewParent) getParent().findViewById(R.id.viewpager));
		datas = new ArrayList<MenuBean>();
		pagerAdapter = new MeFunctionAdapter(self, datas, 1);

		pager.setAdapter(pagerAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Binds the dot indicator to the pager so it follows page changes.
		mIndicator.setViewPager(pager);
	}

	private void switchOrientation() {
		final int toOrientation = pagerAdapter.getOrientation() == 0 ? 1 : 0;
		float fromDegress = 0f, toDegress = -90f;
		ObjectAnimator anim;
		List<Animator> anims = new ArrayList<Animator>();
		AnimatorSet set = new AnimatorSet();
		if (toOrientation == 0) {
			anim = ObjectAnimator.ofFloat(pager, "rotationY", fromDegress, toDegress).setDuration(300);
			anim.setInterpolator(AnimationUtils.loadInterpolator(self, android.R.anim.accelerate_interpolator));
			anim.addListener(new SwitchAniamtion(toOrientation));
			anims.add(anim);

			anim = ObjectAnimator.ofFloat(pager, "rotationY", -toDegress, fromDegress).setDuration(300);
			anim.setInterpolator(AnimationUtils.loadInterpolator(self, android.R.anim.decelerate_interpolator));
			anims.add(anim);
		} else {
			toDegress = 90f;
			anim = ObjectAnimator.ofFloat(pager, "rotationX", fromDegress, toDegress).setDuration(300);
			anim.setInterpolator(AnimationUtils.loadInterpolator(self, android.R.anim.accelerate_interpolator));
			anim.addListener(new SwitchAniamtion(toOrientation));
			anims.add(anim);

			anim = ObjectAnimator.ofFloat(pager, "rotationX", -toDegress, fromDegress).setDuration(300);
			anim.setInterpolator(AnimationUtils.loadInterpolator(self, android.R.anim.decelerate_interpolator));
			anims.add(anim);
		}
		ViewHelper.setPivotX(pager, pager.getWidth() / 2);
		ViewHelper.setPivotY(pager, pager.getHeight() / 2);
		set.playSequentially(anims);
		set.start();
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the host activity instead of finishing only this embedded one.
		getParent().onBackPressed();
	}

	private class SwitchAniamtion extends AnimatorListenerAdapter {
		private int toOrientation;

		public SwitchAniamtion(int toOrientation) {
			this.toOrientation = toOrientation;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			pagerAdapter.setOrientation(toOrientation);
			mIndicator.setVisibility(toOrientation == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each event re-runs the whole stats refresh: zeros, spinner, then a new request.
	 */
	private EventObserver taxiRealTimeStateChange = new EventObserver() {

		@Override
		public void update(Object data) {
			initRealtimeState();
		}
	};
}
