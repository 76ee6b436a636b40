/*
 * Supplies the order screen's two pager pages: pending orders on page 0, with a time or distance
 * sort switch, and handled orders on page 1. Both list adapters, the Handler, the receiver and the
 * current sort mode are static, so each new instance replaces what earlier ones set. Order
 * broadcasts reach ListReceiver, which reloads the lists from TaxiApp.bds into TaxiApp's shared
 * lists and then either refreshes the handled adapter directly or, for pending orders, posts a
 * size message to the Handler from a worker thread.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.MenuFragment;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TabGroup;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.MyViewPager;
import cn.com.valmevo.qcxtaxisj.order.Adapter.OrderListAdapter;
import cn.com.valmevo.qcxtaxisj.two.Adapter.TwoPagerAdapter;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends PagerAdapter {


    /**
     * 页卡内容
     */
    private ArrayList<View> listViews;
    private ArrayList<View> oneListViews;

    /**
     * Static and overwritten by every constructor call, so getData always reports to the Handler
     * of the most recently built adapter.
     */
    private static Handler handler;

    private Context context;

    private LayoutInflater inflater;

    public static OrderListAdapter orderAdapter;
    public static TwoPagerAdapter twoAdapter;
    private static ListReceiver listReceiver;

    private static SessionAdapter session;
    /**
     * Keeps its old value when parsing fails, which starts as 1.
     */
    private static int anim_switch = 1;

    TextView tab1, tab2, tab3, tab4;

    private View switchTime, switchTimeLayout;
    private View switchDistance, switchDistanceLayout;
    private View exit_signoutView;
    static final int SWITCH_SORT_TIME = 0;
    static final int SWITCH_SORT_DISTANCE = 1;
    /**
     * Static, so it outlives an instance; getData reads it from the receiver to reload pending
     * orders in the last chosen order.
     */
    static int currentSwitch = SWITCH_SORT_TIME;
    /**
     * Per-instance flags: listeners are wired once, and the first default sort runs once, even
     * though instantiateItem runs again whenever the pager rebuilds its pages.
     */
    boolean initedSwitcherUI = false;
    boolean initedSwitcherData = false;
    public static ListView twoList;
    public View oneNetError, twoNetError;

    public TabAdapter(ArrayList<View> listViews, Context context, Handler handler1) {
        this.listViews = listViews;
        this.context = context;
        handler = handler1;
        inflater = LayoutInflater.from(context);
        // Rebuilt on each construction; since the fields are static, the receiver refreshes these
        // newest adapters.
        twoAdapter = new TwoPagerAdapter(context, TaxiApp.handledList, handler);
        orderAdapter = new OrderListAdapter(context, TaxiApp.pendingList, handler, "0");
        // ListReceiver refreshes the static adapters, so one registration serves every instance.
        if (listReceiver == null) {
            listReceiver = new ListReceiver();
            IntentFilter filter = new IntentFilter("cn.com.valmevo.qcxtaxisj.book.new_pengding");
            filter.addAction("cn.com.valmevo.qcxtaxisj.book.timeout");
            filter.addAction("cn.com.valmevo.qcxtaxisj.book.cancel");
            filter.addAction("cn.com.valmevo.qcxtaxisj.book.state_change");
            TaxiApp.getInstance().registerReceiver(listReceiver, filter);
        }

        getAnimSwitch();

    }

    /**
     * Reads the stored animation setting; if it is missing or not a number, parseInt or the lookup
     * throws, the stored value is reset to "1" and anim_switch keeps its current value.
     */
    public static void getAnimSwitch() {
        session = new SessionAdapter(TaxiApp.getInstance());
        try {
            anim_switch = Integer.parseInt(session.get("_animation_switch"));
        } catch (Exception e) {
            session.set("_animation_switch", "1");
        }
        session.close();
    }

    /**
     * viewpager中的组件数量
     */
    @Override
    public int getCount() {
        return listViews.size();
    }

    /**
     * 销毁指定位置的页卡（只剩一页时保留）
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        // With a single page the view is left attached, so the pager never ends up with no page at
        // all.
        if (getCount() > 1) {
            ((MyViewPager) view).removeView(listViews.get(position));
        }

    }

    /**
     * 判断视图是否与对象对应
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    /**
     * 初始化组件将要显示的数据
     **/
    @Override
    public Object instantiateItem(View view, int position) {
        ((MyViewPager) view).addView(listViews.get(position));//添加页卡
        ListView myList = null;
        switch (position) {
            case 0:
                // The page was added just above, so the lookup on the pager can find its list.
                myList = (ListView) view.findViewById(R.id.one_single_listview);
                myList.setAdapter(orderAdapter);
                oneNetError = listViews.get(position).findViewById(R.id.net_error);
                // The error banner is shown only while TaxiState.network is false; tapping it
                // opens the system settings.
                oneNetError.setVisibility(TaxiState.network ? View.GONE : View.VISIBLE);
                oneNetError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BehaviorUtil.putAction("1001", null);
                        Intent intent = new Intent(Settings.ACTION_SETTINGS); // 跳转到设置界面
                        ((Activity) context).startActivity(intent);
                    }
                });

                // The first time through, this also fills the pending list via the time sort.
                initSortSwitcher(view);
                if (TabGroup.tab1Number != null) {
                    TabGroup.tab1Number.setText("" + TaxiApp.pendingList.size());
                }
                break;
            case 1:
                twoList = (ListView) view.findViewById(R.id.two_listview);
                twoNetError = listViews.get(position).findViewById(R.id.net_error);
                twoNetError.setVisibility(TaxiState.network ? View.GONE : View.VISIBLE);
                twoNetError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BehaviorUtil.putAction("1002", null);
                        Intent intent = new Intent(Settings.ACTION_SETTINGS); // 跳转到设置界面
                        ((Activity) context).startActivity(intent);
                    }
                });

                // Reloaded from storage each time page 1 is built, because getItemPosition forces
                // a rebuild on every data change.
                TaxiApp.handledList = TaxiApp.bds.getHandledListByUseTime();
                twoAdapter.onRefreshData(TaxiApp.handledList);
                twoAdapter.notifyDataSetChanged();

                twoList.setAdapter(twoAdapter);
                // Pushes the handled-order count to the menu badge.
                MenuFragment.setNumber(TaxiApp.handledList.size() + "");
                break;
        }
        return listViews.get(position);
    }


    private void initSortSwitcher(final View view) {
        if (!initedSwitcherUI) {
            switchTime = view.findViewById(R.id.sort_switch_time);
            switchTimeLayout = view.findViewById(R.id.sort_switch_time_layout);
            switchDistance = view.findViewById(R.id.sort_switch_distance);
            switchDistanceLayout = view.findViewById(R.id.sort_switch_distance_layout);

            switchTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorUtil.putAction("1003", null);
                    doSortTime();
                }
            });

            switchDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorUtil.putAction("1004", null);
                    doSortDistance();
                }
            });
            initedSwitcherUI = true;
        }

        if (!initedSwitcherData) {
            // Reset here because the static value may still hold the distance mode from an earlier
            // instance.
            currentSwitch = SWITCH_SORT_TIME;
            // performClick runs the listener above, so the initial load also records action "1003"
            // and runs doSortTime.
            switchTime.performClick();
            initedSwitcherData = true;
        }

    }

    private static List<BookBean> getPendingList() {
        // Time mode sorts by use time, distance mode by nearness to TaxiApp's current lng and lat,
        // and any other value yields an empty list.
        return currentSwitch == SWITCH_SORT_TIME ? TaxiApp.bds.getPendingListByUseTime()
                : currentSwitch == SWITCH_SORT_DISTANCE ? TaxiApp.bds.getPendingListByNeer(TaxiApp.getInstance().lng, TaxiApp.getInstance().lat)
                : new ArrayList<BookBean>();
    }

    /**
     * Highlights the left half of the switch, reloads the pending orders by time and updates the
     * tab badge; doSortDistance does the same with the right half and distance order.
     */
    protected void doSortTime() {
        currentSwitch = SWITCH_SORT_TIME;
        switchTimeLayout.setBackgroundResource(R.mipmap.order_list_switch_left_bg_on);
        switchDistanceLayout.setBackgroundResource(R.mipmap.order_list_switch_bg_off);
        TaxiApp.pendingList = getPendingList();
        orderAdapter.onRefreshData(TaxiApp.pendingList);
        orderAdapter.notifyDataSetChanged();
        if (TabGroup.tab1Number != null) {
            TabGroup.tab1Number.setText(TaxiApp.pendingList.size() + "");
        }
    }

    protected void doSortDistance() {
        currentSwitch = SWITCH_SORT_DISTANCE;
        switchTimeLayout.setBackgroundResource(R.mipmap.order_list_switch_bg_off);
        switchDistanceLayout.setBackgroundResource(R.mipmap.order_list_switch_right_bg_on);
        TaxiApp.pendingList = getPendingList();
        orderAdapter.onRefreshData(TaxiApp.pendingList);
        orderAdapter.notifyDataSetChanged();
        if (TabGroup.tab1Number != null) {
            TabGroup.tab1Number.setText(TaxiApp.pendingList.size() + "");
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and re-instantiate every page after
        // notifyDataSetChanged, so instantiateItem runs again each time.
        return POSITION_NONE;
    }

    /**
     * 后台重新加载待处理订单，并把数量通知给handler
     **/
    private static void getData() {
        // Runs the database query off the calling thread; the adapter is not refreshed here, only
        // the new count is sent as message -3 under the "listSize" key.
        new Thread() {
            @Override
            public void run() {
                super.run();
                TaxiApp.pendingList = getPendingList();
                Message msg = new Message();
                msg.what = -3;
                Bundle bundle = new Bundle();
                bundle.putString("listSize", "" + TaxiApp.pendingList.size());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Passing true hides both banners and false shows them, the same mapping as TaxiState.network
     * in instantiateItem; a page that has not been built yet is skipped.
     */
    public void showNetErrorNotice(boolean show) {
        if (oneNetError != null) {
            oneNetError.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (twoNetError != null) {
            twoNetError.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 接收BroadCast
     */
    public static class ListReceiver extends BroadcastReceiver {

        ListReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive while TabGroup.isAppRunning is false are dropped without any
            // reload.
            if (!TabGroup.isAppRunning) {
                return;
            }
            // New and timed-out orders change only the pending list, so both just trigger the
            // background reload.
            if (action.equals("cn.com.valmevo.qcxtaxisj.book.new_pengding")) {// 有新订单收到
                System.out.println("新订单");
                getData();
            } else if (action.equals("cn.com.valmevo.qcxtaxisj.book.timeout")) {// 订单超时
                System.out.println("超时订单");
                getData();
            } else if (action.equals("cn.com.valmevo.qcxtaxisj.book.cancel")) {// 乘客取消订单
                System.out.println("乘客取消订单");
                // A passenger cancellation refreshes the handled list and the menu count on the
                // receiving thread.
                TaxiApp.handledList = TaxiApp.bds.getHandledListByUseTime();
                twoAdapter.onRefreshData(TaxiApp.handledList);
                twoAdapter.notifyDataSetChanged();
                MenuFragment.setNumber(TaxiApp.handledList.size() + "");
            } else if (action.equals("cn.com.valmevo.qcxtaxisj.book.state_change")) {// 订单状态改变
                System.out.println("订单状态改变");
                // A state change can move an order between lists, so both the pending and the
                // handled list are reloaded.
                getData();
                TaxiApp.handledList = TaxiApp.bds.getHandledListByUseTime();
                twoAdapter.onRefreshData(TaxiApp.handledList);
                twoAdapter.notifyDataSetChanged();
            }
        }
    }

}
