/*
 * Lists the driver's past orders with pull-to-refresh and load-more paging. initView inflates the
 * layout and calls initRecourse, which reads the session token and builds the adapter; initData
 * then wires the listeners and starts the first refresh. onRefresh fetches from offset 0 and
 * replaces the list, while onLoadMore fetches from the current item count and appends. Both stop
 * their spinner and call setIsMore, which switches between the list and the empty hint. Tapping an
 * order opens NewOrderDetailActivity, and a return with result code 1 refreshes the list.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.adapter.MyOrderAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.List;

public class MyOrderHistoryActivity extends BaseHomeActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, MyOrderAdapter.MyOrderAdapterListener{
    private static final String TAG = MyOrderHistoryActivity.class.getSimpleName();
    private String token;
    private TextView mTitle;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    /**
     * Layout type codes; only TYPE_LINEAR is passed to the adapter here.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    public static final int TYPE_VIEWPAGER = -1;

    private MyOrderAdapter mAdapter;
    private View alertView;
    private  View view;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.my_order, null);
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("我的订单");
        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        // Hint view shown instead of the list when there are no orders.
        alertView = view.findViewById(R.id.un_reg);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        initRecourse();
        return view;
    }
    @Override
    protected void initRecourse() {
        // session comes from the base activity; the token is sent with every history request.
        token = session.get("_token");
        mAdapter = new MyOrderAdapter(TYPE_LINEAR, this);
        // Routes item taps to backViewItemPosition.
        mAdapter.setmListener(this);
        this.initData();
    }

    @Override
    protected void initData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops and the list cannot scroll further down (direction 1),
                // load-more starts without a pull gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }

        });

        // Deferred with post so the layout exists before the refresh spinner starts. The data then
        // comes from onRefresh, the registered refresh listener.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object msg) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                backRefreshResult(Activity.RESULT_CANCELED);
                break;
        }
    }

    public void onBackPressed() {
        backRefreshResult(Activity.RESULT_CANCELED);
    }

    private void backRefreshResult(int result) {
        setResult(result, new Intent());
        finish();
    }

    @Override
    public void onRefresh() {
        // Offset 0 with true asks for the first page again.
        TaxiApp.bds.getHistoryList(0, true, token, new LoadCallback<List<BookBean>>() {
            int size = 0;
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void handle(List<BookBean> result) {
                // A null or empty reply leaves the old list and a size of 0.
                if (null != result && result.size() > 0) {
                    mAdapter.setList(result);
                    size = result.size();
                }
            }
            @Override
            public void complete() {
                swipeToLoadLayout.setRefreshing(false);
                if (0 == size) {
                    setIsMore(false);
                } else {
                    // The modulo-10 test passed to setIsMore reads as "maybe more pages": 20 items
                    // gives true, 13 gives false.
                    setIsMore(mAdapter.getItemCount() % 10 == 0 ? true : false);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Offset is the current item count, so with 20 orders shown the next page starts at 20.
        TaxiApp.bds.getHistoryList(mAdapter.getItemCount(), false, token, new LoadCallback<List<BookBean>>() {
            int size = 0;
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void handle(List<BookBean> result) {
                if (null != result) {
                    mAdapter.append(result);
                }
                // size is the total item count after appending, not the page length, so it is 0
                // only while the list is still empty.
                size = mAdapter.getItemCount();
            }
            @Override
            public void complete() {
                swipeToLoadLayout.setLoadingMore(false);
                if (0 == size) {
                    setIsMore(false);
                } else {
                    setIsMore(mAdapter.getItemCount() % 10 == 0 ? true : false);
                }
            }
        });
    }
    /**
     * 根据列表是否为空切换提示视图和列表
     *
     */
    private void setIsMore(boolean isMore) {
        // Only the adapter's item count decides the outcome: above zero shows the list and hides
        // the hint, and zero does the reverse.
        int count = mAdapter.getItemCount();
        if (count > 0) {
            alertView.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.VISIBLE);
        } else {
            alertView.setVisibility(View.VISIBLE);
            swipeToLoadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running spinner when the screen leaves the foreground.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }


    @Override
    public void backViewItemPosition(int position, List<BookBean> mList) {
        BehaviorUtil.putAction("19001");
        // Opens detail for the tapped order with request code 0, which onActivityResult checks.
        BookBean clickedBook = mList.get(position);
        Intent intent = new Intent();
        intent.setClass(this,NewOrderDetailActivity.class);
        intent.putExtra("order", clickedBook);
        intent.putExtra("target", 1);//么有大写，只是一个标记
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult:requestCode->" + requestCode);
        Log.i(TAG, "onActivityResult:resultCode->" + resultCode);

        // Result code 1 from the detail screen restarts the refresh spinner after layout, which
        // reloads the list from the first page.
        if (requestCode == 0 && resultCode == 1) {
            swipeToLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeToLoadLayout.setRefreshing(true);
                }
            });
        }
    }
}
