/*
 * Shows two pull-to-refresh message lists, system messages (type 1) and personal messages (type
 * 2), as the two pages of a ViewPager that a two-button RadioGroup switches between. onCreate
 * builds both lists, their hidden footers, adapters and badges, then loads the first page of each
 * type. A pull-down calls doRefresh, which reloads from offset 0 and replaces the list. A pull-up
 * calls doNextPage, which requests from the current list size and appends. Both end in isMore,
 * which decides whether the footer shows and whether pull-up stays enabled. Tapping a message
 * marks it read, then opens an in-app component, a WebActivity page or a dialog.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.WebActivity;
import cn.com.valmevo.qcxtaxisj.bean.MsgBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.BadgeView;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.datas.MsgData;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.three.adapter.MessageAdapter;
import cn.com.valmevo.qcxtaxisj.three.adapter.MsgViewPagerAdapter;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.UIUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshBase;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;

import com.xc.lib.layout.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理界面
 */
public class Message extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private Context context;
	/**
	 * Ends the refresh animation on both lists whenever it receives any message; the message
	 * content is ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			systemMsglistView.onRefreshComplete();
			personalMsglistView.onRefreshComplete();
		};

	};
	private PullToRefreshListView systemMsglistView;//系统消息
	private PullToRefreshListView personalMsglistView;//个人消息列表

	/**
	 * These list instances are handed to the adapters in onCreate and are only changed in place,
	 * so each adapter keeps seeing the same data. Their sizes double as the paging offset in
	 * doNextPage and in isMore.
	 */
	private ArrayList<MsgBean> systemMessageList;//系统消息
	private ArrayList<MsgBean> personalMessageList;//个人消息

	private MessageAdapter systemMessageAdapter;
	private MessageAdapter personalMessageAdapter;

	private View systemFoot, personalFoot;//脚部
	private TextView foot1, foot2;
	View fp1, fp2;
	private MsgData msgData;
	private RadioGroup radioGroup;
	private RadioButton systemRadio,personalRadio;
	/**
	 * Type codes passed to MsgData.getMsgList; they also choose which list, adapter and view a
	 * callback touches.
	 */
	final int SYSTEM = 1;
	final int PERSONAL = 2;
	private SessionAdapter session;
	private View left;
	private View right;
	private HeadView headview;
	private ViewPager mPager;
	private MsgViewPagerAdapter mAdapter;

	/**
	 * Used by changeTabBack: the selected tab gets the dark blue strip and text, the other a gray
	 * strip and black text.
	 */
	private int colorGray = Color.parseColor("#E7E5E0");//灰色
	private int colorChecked = Color.parseColor("#1C6BBA");//深蓝色
	private BadgeView personalBadge;
	private BadgeView systemBadge;
	public final static String UPDATE_TIME = "msg_update_time ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_mgr);

		context = this;
		msgData = new MsgData();
		session = new SessionAdapter(context);

		// The parsed value is discarded; only the exception path matters. A stored value that
		// parses as an int is left untouched, while a missing or non-numeric one is reset to "1".
		try {
			Integer.parseInt(session.get("_animation_switch"));
		} catch (Exception e) {
			// 默认开启
			session.set("_animation_switch", "1");
		}
		headview = (HeadView) findViewById(R.id.headview);
		headview.setTitle(getString(R.string.menu_msg));

		// The list views are created in code rather than inflated, because they become the
		// ViewPager pages (system at index 0, personal at index 1).
		systemMsglistView = createListView();
		personalMsglistView = createListView();
		left = findViewById(R.id.left);
		right = findViewById(R.id.right);
		// Footers are added with isSelectable false so tapping them fires no item click, and they
		// are added before setAdapter, which older ListView versions require. They stay GONE until
		// isMore decides to show the "no more" text.
		systemFoot = getLayoutInflater().inflate(R.layout.listview_footer_layout, null);
		systemMsglistView.getRefreshableView().addFooterView(systemFoot, null, false);
		personalFoot = getLayoutInflater().inflate(R.layout.listview_footer_layout, null);
		personalMsglistView.getRefreshableView().addFooterView(personalFoot, null, false);
		personalFoot.setVisibility(View.GONE);
		systemFoot.setVisibility(View.GONE);
		fp1 = systemFoot.findViewById(R.id.refresh);
		foot1 = (TextView) systemFoot.findViewById(R.id.listview_footer);
		fp2 = personalFoot.findViewById(R.id.refresh);
		foot2 = (TextView) personalFoot.findViewById(R.id.listview_footer);

		systemMessageList = new ArrayList<MsgBean>();
		systemMsglistView.setOnItemClickListener(this);
		personalMessageList = new ArrayList<MsgBean>();
		personalMsglistView.setOnItemClickListener(this);
		// Each adapter wraps the same ArrayList that the load callbacks later clear or extend.
		systemMessageAdapter = new MessageAdapter(self, systemMessageList);
		personalMessageAdapter = new MessageAdapter(self, personalMessageList);

		systemMsglistView.setAdapter(systemMessageAdapter);
		personalMsglistView.setAdapter(personalMessageAdapter);

		//ViewPager
		mPager = (ViewPager) findViewById(R.id.message_pager);//页面容器  
		// The page order here must match the indexes used in onCheckedChanged(RadioGroup) and
		// changeTabBack: 0 is system, 1 is personal.
		mAdapter = new MsgViewPagerAdapter(self, new View[] { systemMsglistView, personalMsglistView });
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);//页面容器页面改变事件监听
		radioGroup = (RadioGroup) findViewById(R.id.msg_group_type);
		radioGroup.setOnCheckedChangeListener(this);

		systemRadio = (RadioButton) findViewById(R.id.msg_type_system);
		personalRadio = (RadioButton) findViewById(R.id.msg_type_personal);

		systemRadio.setOnCheckedChangeListener(this);
		personalRadio.setOnCheckedChangeListener(this);

		//未读计数器
		systemBadge = new BadgeView(this, systemRadio);
		systemBadge.setBadgeMargin(Util.dip2px(10), Util.dip2px(5));
		systemBadge.setBackgroundResource(R.drawable.red_oval_shap);
		systemBadge.setTextColor(Color.WHITE);
		systemBadge.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		systemBadge.setTextSize(16);

		personalBadge = new BadgeView(this, personalRadio);
		personalBadge.setBadgeMargin(Util.dip2px(10), Util.dip2px(5));
		personalBadge.setTextColor(Color.WHITE);
		personalBadge.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		personalBadge.setBackgroundResource(R.drawable.red_oval_shap);
		personalBadge.setTextSize(16);

		systemBadge.setVisibility(View.GONE);
		personalBadge.setVisibility(View.GONE);

		systemMsglistView.setOnRefreshListener(this);
		personalMsglistView.setOnRefreshListener(this);
		// Checking the system button routes through onCheckedChanged to setCurrentItem(0). Because
		// the pager already starts on page 0, no page change or onPageSelected follows, so
		// changeTabBack(0) sets the highlight directly.
		radioGroup.check(R.id.msg_type_system);
		doRefresh(SYSTEM);//刷新一下
		doRefresh(PERSONAL);
		changeTabBack(0);

		// Both badges get the same fixed size: 40 units scaled by LayoutUtils' screen rate.
		setRadioLayoutParams(systemBadge);
		setRadioLayoutParams(personalBadge);
	}

	private void setRadioLayoutParams(BadgeView badgeView){

		badgeView.setStaticParams(LayoutUtils.getRate4px(40.0F), LayoutUtils.getRate4px(40.0F));
	}

	private void changeTabBack(int select) {

		if (select == 0) {

			left.setBackgroundColor(colorChecked);
			right.setBackgroundColor(colorGray);
			systemRadio.setTextColor(colorChecked);
			personalRadio.setTextColor(Color.BLACK);

		} else {
			left.setBackgroundColor(colorGray);
			right.setBackgroundColor(colorChecked);
			systemRadio.setTextColor(Color.BLACK);
			personalRadio.setTextColor(colorChecked);

		}
	}

	/**
	 * Builds a list with a transparent cache hint and selector and no divider. It starts in
	 * pull-down-only mode; isMore later switches it to BOTH when another page may exist.
	 */
	private PullToRefreshListView createListView() {
		PullToRefreshListView list = new PullToRefreshListView(self);
		Util.PullListViewUtils.setPullListViewParams(list);
		list.getRefreshableView().setCacheColorHint(Color.parseColor("#00000000"));
		list.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
		list.getRefreshableView().setDivider(null);
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.getRefreshableView().setFooterDividersEnabled(false); // 去除Item顶部间隔线

		return list;
	}

	/**
	 * 刷新消息列表
	 * 
	 * @param type 消息类型，1:系统消息，2:个人消息
	 */
	protected void doRefresh(final int type) {

		// Offset 0 asks for the first page. A null or empty result returns early and leaves the
		// current list as it was, so a failed refresh does not blank the screen.
		msgData.getMsgList(0, type, new LoadCallback<List<MsgBean>>() {
			// Flag scoped to this one request; handle sets it and complete passes it to isMore.
			private boolean isEmpty = false;

			public void handle(List<MsgBean> result) {
				if (result == null || result.isEmpty()) {
					isEmpty = true;
					return;
				}
				if(type==SYSTEM){
					systemMessageList.clear();
					systemMessageList.addAll(result);

					systemMessageAdapter.notifySortDataSetChanged();
				}else{
					personalMessageList.clear();
					personalMessageList.addAll(result);
					personalMessageAdapter.notifySortDataSetChanged();
				}

			};

			// Stops this list's spinner and then applies the paging rules. isEmpty reflects this
			// request only if handle has already run by this point.
			@Override
			public void complete() {
				if (type == SYSTEM) {
					systemMsglistView.onRefreshComplete();
				} else {
					personalMsglistView.onRefreshComplete();
				}
				isMore(isEmpty, type);

			}

		});
	}
	
	/**
	 * 加载下一页消息列表
	 * 
	 * @param type 消息类型，1:系统消息，2:个人消息
	 */
	protected void doNextPage(final int type) {

		// The offset is the number of messages already loaded; for example, with 20 system
		// messages shown, the request starts at 20 and the result is appended.
		msgData.getMsgList((type == SYSTEM ? systemMessageList.size() : personalMessageList.size()), type, new LoadCallback<List<MsgBean>>() {
			private boolean isEmpty = false;

			public void handle(List<MsgBean> result) {
				if (result == null || result.isEmpty()) {
					isEmpty = true;
					return;
				}
				if (type == SYSTEM) {
					systemMessageList.addAll(result);

					systemMessageAdapter.notifySortDataSetChanged();
				} else {

					personalMessageList.addAll(result);

					personalMessageAdapter.notifySortDataSetChanged();
				}
			};

			@Override
			public void complete() {
				if (type == SYSTEM) {
					systemMsglistView.onRefreshComplete();
				} else {
					personalMsglistView.onRefreshComplete();
				}
				isMore(isEmpty, type);

			}

		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The session opened in onCreate is closed after the superclass teardown.
		session.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the ListView's own adapter, so the header rows that the
		// pull-to-refresh list adds do not shift the position onto the wrong message.
		MsgBean pushMsg = (MsgBean) parent.getItemAtPosition(position);
		if(pushMsg!=null){
		    // Logs behavior code 20001 with the message id and URL joined by a comma.
		    BehaviorUtil.putAction("20001", pushMsg.getId() + "," + pushMsg.getUrl());
			// The read flag is set locally right away. makeRead is given a null callback, so its
			// outcome is not handled here.
			pushMsg.setRead(true);
			msgData.makeRead(pushMsg.getId(), null);
			// Both badges show the total number of loaded messages in their list, not an unread
			// count.
			systemBadge.setText(systemMessageList.size() + "");
			personalBadge.setText(personalMessageList.size() + "");
			// Both adapters are refreshed because the handler does not track which list the tap
			// came from.
			systemMessageAdapter.notifyDataSetChanged();
			personalMessageAdapter.notifyDataSetChanged();
			if(!TextUtils.isEmpty(pushMsg.getUrl())){
				if (pushMsg.getUrl().startsWith("app://")) {
					//跳转到应用内页面
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(context, pushMsg.getUrl().replace("app://", "")));
					UIUtil.safeOpenLink(self, intent);
				}else{
					//打开网页显示内容
					Intent intent = new Intent(self, WebActivity.class);
					intent.putExtra("title", getString(R.string.msg_detail_title));
					intent.putExtra("url", pushMsg.getUrl());
					startActivity(intent);
				}
			}else{
				//弹出对话框显示内容，无条转链接
				createDialog(pushMsg);
			}
		}
	}

	/***
	 * 弹出对话框显示消息内容
	 * @param pushMsg 消息
	 */
	private void createDialog(MsgBean pushMsg) {

		// Shows the message body in a confirm dialog that only has a plain "sure" callback.
		MyDialog.comfirm(this, "信息详情", pushMsg.getBody(), new MyDialog.SureCallback(), true, false, true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab jumps, with animation, to the page of the same index. The page change then
		// drives changeTabBack through onPageSelected.
		if (checkedId == R.id.msg_type_system) {

			mPager.setCurrentItem(0, true);

		} else if (checkedId == R.id.msg_type_personal) {

			mPager.setCurrentItem(1, true);

		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps the tab highlight in step with swipes; the page index maps straight to changeTabBack.
	 */
	@Override
	public void onPageSelected(int arg0) {

		changeTabBack(arg0);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			radioGroup.check(buttonView.getId());
			if(buttonView==systemRadio){
				changeTabBack(0);
			}
		}
	}


	/**
	 * 根据加载结果设置列表底部提示和刷新模式
	 * 
	 * @param isResultEmty 本次加载结果是否为空
	 * @param type 消息类型，1:系统消息，2:个人消息
	 */
	private void isMore(boolean isResultEmty, int type) {
		// Page size is treated as 10. For example: 0 items hides the footer and allows pull-down
		// only; 20 items with a non-empty last result hides the footer and enables BOTH; 23 items,
		// or 20 items after an empty pull-up, shows "no more" and turns pull-up off.
		int size;
		if (type == SYSTEM){
			size = systemMessageList.size();
		}
		else
			size = personalMessageList.size();

		if (type == SYSTEM) {

			if (size == 0) {
				systemFoot.setVisibility(View.GONE);// 隐藏
				systemMsglistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置为下拉刷新模式
			} else if (size % 10 == 0 && !isResultEmty) {// 有数据
				systemFoot.setVisibility(View.GONE);// 隐藏
				systemMsglistView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				systemFoot.setVisibility(View.VISIBLE);// 显示没有数据了
				foot1.setText("没有更多信息了");
				systemMsglistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

		} else {//type=2的情况 个人消息

			if (size == 0) {
				personalFoot.setVisibility(View.GONE);// 隐藏
				personalMsglistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置为下拉刷新模式
			} else if (size % 10 == 0 && !isResultEmty) {// 有数据
				personalFoot.setVisibility(View.GONE);// 隐藏
				personalMsglistView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				personalFoot.setVisibility(View.VISIBLE);// 显示没有数据了
				foot2.setText("没有更多信息了");
				personalMsglistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Records the pull time on the pulled view before reloading; the view itself decides which
        // list is reloaded.
        Util.PullListViewUtils.setPullDownTime(context, refreshView);//设置更新时间
		if (refreshView == systemMsglistView) {
			doRefresh(SYSTEM);
		} else {
			doRefresh(PERSONAL);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only reachable while isMore has left the view in BOTH mode.
		if (refreshView == systemMsglistView) {
			doNextPage(SYSTEM);
		} else {
			doNextPage(PERSONAL);
		}
		
	}

}
