/*
 * Shows the details of one taxi booking over a map owned by the hosting activity. On attach it
 * reads the booking from the arguments and subscribes to the "taxi_order_update_ui" event.
 * onCreateView builds a TaxiOrderState tied to the map and root view, registers it with
 * OrderContext, and fills a passenger grid. It then turns the booking state into integer codes
 * posted on that same event, and the observer answers each code by swapping or updating the panel
 * in subLayout. Tapping a passenger posts a request on "taxi_order_net_req" and moves the map to
 * that passenger's end point, while outside callers feed data in through the setters.
 */
package cn.com.valmevo.qcxtaxisj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.PerSonBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.order.OrderContext;
import cn.com.valmevo.qcxtaxisj.order.TaxiOrderState;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BaiduMapUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.GridSpacingItemDecoration;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.xc.lib.view.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG=OrderDetailsFragment.class.getSimpleName();
    private BaiduMap mBaidumap;
    private MapView mMapView;
    private long taxtid;
    private BookBean book;
    private LinearLayout gridLayout,subLayout,cancel_layout;
    private ImageView call_image;
    private RecyclerView mRecyclerView;
    private RecyclerViewGridAdapter mAdapter;
    /**
     * Backs the grid adapter, which reads this field directly; it is replaced by initData or
     * setmPerson rather than edited in place.
     */
    private List<PerSonBean> mPerson;
    private Marker endMarker;
    /**
     * Built once when the fragment is constructed and reused for every end-point marker.
     */
    private BitmapDescriptor endBt = BitmapDescriptorFactory
            .fromResource(R.mipmap.track_map_end);
    private TaxiOrderState mState;
    /**
     * Vehicle position data supplied through setResult; update code 6 passes it to
     * updateCarLocationInfo and gets null if the setter was never called.
     */
    private JSONObject result;
    /**
     * Position of the passenger row tapped last, written by the adapter's click handler and read
     * through getSelectIndex.
     */
    private int selectIndex=0;

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribing here and unsubscribing in onDetach limits delivery of update codes to the
        // time the fragment is attached.
        EventBus.getInstance().addObserver("taxi_order_update_ui",orderUIUpdateObserver);
        // The map view is looked up in the activity's layout, so the activity must already contain
        // R.id.map when this runs, or getMap fails on null.
        mMapView = (MapView) activity.findViewById(R.id.map);
        mBaidumap=mMapView.getMap();
        mPerson = new ArrayList<>();
        // The arguments bundle must be present, and "book" must hold a BookBean, because
        // onCreateView and most handlers dereference book without a null check.
        taxtid = getArguments().getLong("taxtid");
        book = (BookBean)getArguments().getSerializable("book");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.order_details,container,false);
        gridLayout= (LinearLayout) Util.findView(R.id.gridLayout,view);
        subLayout=(LinearLayout) Util.findView(R.id.subLayout,view);
        cancel_layout=(LinearLayout) Util.findView(R.id.cancel_layout,view);
        call_image=(ImageView)Util.findView(R.id.call_image,view);
        mState = new TaxiOrderState();//业务状态
        // The state object needs the map and root view before any of the init calls below can use
        // them.
        mState.setmBaidumap(mBaidumap);
        mState.setRootView(view);
        // OrderContext holds this state object so that ordersDetail and other code reach the same
        // instance this fragment drives.
        OrderContext.getContext().setmState(mState);
        OrderContext.getContext().ordersDetail(getActivity());
        mState.initOrderData(book,getContext());
        mState.ordersEvaluate(getContext());
        mState.ordersPay(getContext());
        mState.OrdersCancellation(getContext());
        // The grid and adapter have to exist before initOrderState posts codes that may lead to
        // the grid or layouts being touched.
        initRecourse();
        initOrderState(book.getBookState());
        call_image.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        //设置乘客GRIDLAYOUT
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setBackgroundColor(Color.rgb(244,244,244));
        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and scaled by density; with density 2.0 this gives 18 px on the
        // left and 20 px on the right.
        typeParams.setMargins((int) (9 * density), 0, (int) (10 * density), 0);
        gridLayout.addView(mRecyclerView, typeParams);
        // Four columns, matching the span count handed to the spacing decoration below.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mAdapter = new RecyclerViewGridAdapter(getActivity()));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,1,true));

        // For booking types 12 and 22 in state 5 or 6, initData is skipped, so the grid keeps the
        // empty list from onAttach unless setmPerson supplies one.
        if(book.getBookType()==12||book.getBookType()==22){
            if(book.getBookState()==5||book.getBookState()==6){

            }else{
                try {
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            try {
                initData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //隐藏拨打电话
        Date userTime;
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar mCalendar = Calendar.getInstance();
        // A use time that is not a Date, including null, falls back to the current moment before
        // the comparison.
        if (book.getUseTime() instanceof Date) {
            userTime = book.getUseTime();
        } else {
            userTime = mCalendar.getTime();
        }
        try {
            // The use time is formatted as "yyyy-MM-dd HH:mm:ss" for Util.compareTimeToSecond;
            // when that returns true the call button is hidden.
            boolean isTime = Util.compareTimeToSecond(dateFormat.format(userTime),getActivity());
            if (isTime) {
                if(call_image!=null)
                call_image.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() throws JSONException {
        // Builds a single-row list from the booking itself; the order id is turned into a string
        // so the click handler's non-empty check passes for it.
        mPerson=new ArrayList<>();
        PerSonBean mBean=new PerSonBean();
        mBean.setPassengerId(book.getPassengerId());
        mBean.setOrderId(book.getId()+"");
        mPerson.add(mBean);
        mAdapter.setSelect(0);
        mAdapter.notifyDataSetChanged();
    }

    EventObserver orderUIUpdateObserver=new EventObserver() {
        @Override
        public void update(final Object data) {
            // AsyncUtil.handle hands data back as param, which is cast to Integer, so anything
            // else posted on this event throws a ClassCastException.
            AsyncUtil.handle(new LoadCallback<Object>() {
                @Override
                public void handle(Object param) {
                    Integer target = (Integer) param;
                    ETLog.d(TAG,"orderUIUpdateObserver->"+target);
                    switch (target) {
                        case 1: // 当前为待支付订单详情UI
                            subLayout.removeAllViews();
                            subLayout.addView(mState.getPayRoot());
                            break;
                        case 2://当前为待评价订单详情UI
                            subLayout.removeAllViews();
                            subLayout.addView(mState.getEvalRoot());
                            // The stored rating from getPlResult is applied only when getIsPlP is
                            // non-zero.
                            if (book.getIsPlP() != 0) {
                                mState.setStarnum(book.getPlResult());// 评价模块
                                mState.evaluatedAction();
                            }
                            break;
                        case 3://当前为乘客取消订单
                            subLayout.removeAllViews();
                            subLayout.addView(mState.getCancelRoot());
                            mState.initOrdersCancelData(book);
                            break;
                        // Unlike the other panel codes, this one leaves the current subLayout
                        // content in place.
                        case 4:
                            mState.evaluatedAction();
                            break;
                        case 5://当前为运行失败
                            subLayout.removeAllViews();
                            subLayout.addView(mState.getCancelRoot());
                            mState.initOrderExeFail(book);
                            break;
                        case 6://更新车辆当前位置
                            mState.updateCarLocationInfo(result, book);
                            break;

                        case 7://初始化订单信息
                            mState.initOrderData(book,getContext());
                            // Re-running initOrderState can post more codes on this same event,
                            // for example 1 followed by 8 when the state is 7.
                            initOrderState(book.getBookState());
                            break;
                        case 8: // 催单UI
                            mState.updateCuiKuaiUI();
                            break;
                        case 9: // 清空子布局
                            subLayout.removeAllViews();
                            break;
                    }
                }
            },data);
        }
    };

    /**
     * Maps the booking state to UI codes: 10 and 11 post 2, 4 posts 3, 8 posts 5, and 7 posts 1
     * and then 8 in that order. Any other state posts nothing, so subLayout keeps whatever it
     * already holds.
     */
    private void initOrderState(int state) {
        switch (state){
            case 11:
                EventBus.getInstance().notifyObservers("taxi_order_update_ui",2);
                break;
            case 4:
                EventBus.getInstance().notifyObservers("taxi_order_update_ui",3);
                break;
            case 10:
                EventBus.getInstance().notifyObservers("taxi_order_update_ui",2);
                break;
            case 7:
                EventBus.getInstance().notifyObservers("taxi_order_update_ui",1);
                EventBus.getInstance().notifyObservers("taxi_order_update_ui",8);
                break;
            case 8://运行失败
                EventBus.getInstance().notifyObservers("taxi_order_update_ui",5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_image:
                if (book.getContactPhone() != null) {
                    // ACTION_CALL dials at once without a dialer screen, which on Android needs
                    // the CALL_PHONE permission; the intent field comes from BaseFragment.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + book.getContactPhone()));
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Lists the passengers in the grid. Row 0 is highlighted when rows are bound, and a tap
     * re-highlights rows by looking each one up through its position tag.
     */
    public class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.ViewHolder> implements View.OnClickListener {
        private Context context;
        private int select;

        public void setSelect(int select) {
            this.select = select;
        }
        public RecyclerViewGridAdapter(Context context) {
            this.context = context;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.poolgradview_item, parent, false);
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position stored as a tag is what onClick reads back and what findViewWithTag
            // matches when rows are re-highlighted.
            holder.mView.setTag(position);
            PerSonBean bean=mPerson.get(position);
            // Shows the passenger id with its middle masked, for example "12345678901" becomes
            // "123***901".
            holder.tv_title.setText(hidePhoneNum(bean.getPassengerId()+""));
            if(position==0){
                holder.check_img.setImageResource(R.mipmap.sanjiaox);
                holder.tv_title.setTextColor(context.getResources().getColor(R.color.main_title));
            }else{
                holder.check_img.setImageResource(R.mipmap.sanjiaox2);
                holder.tv_title.setTextColor(Color.parseColor("#8A8A8A"));
            }
            holder.iv_img.setImageResource(R.mipmap.man_1);
        }

        @Override
        public int getItemCount() {
            return mPerson==null?0:mPerson.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            public View mView;
            public CircleImageView iv_img;
            public TextView tv_title;
            public ImageView check_img;
            public ViewHolder(View view) {
                super(view);
                mView=view;
                iv_img=(CircleImageView) view.findViewById(R.id.iv_img);
                tv_title=(TextView) view.findViewById(R.id.tv_title);
                check_img=(ImageView) view.findViewById(R.id.check_img);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag holds a boxed Integer set in onBindViewHolder, so it unboxes to the row
            // position.
            selectIndex= (int) v.getTag();
            final PerSonBean bean=mPerson.get(selectIndex);
            String temp=bean.getOrderId();
            // Rows with a null or empty order id ignore taps entirely; others post code 4 on
            // "taxi_order_net_req".
            if(temp!=null&&!temp.equals("")){
                EventBus.getInstance().notifyObservers("taxi_order_net_req", 4);
                // With a single passenger, neither the highlight nor the map changes.
                if (mPerson.size() > 1) {
                    int clickedIndex = (int) v.getTag();
                    for (int i = 0; i < mPerson.size(); i++) {
                        View item = mRecyclerView.findViewWithTag(i);
                        ImageView check_img = (ImageView) item.findViewById(R.id.check_img);
                        TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
                        if (i == clickedIndex) {
                            check_img.setImageResource(R.mipmap.sanjiaox);
                            tv_title.setTextColor(context.getResources().getColor(R.color.main_title));
                        } else {
                            check_img.setImageResource(R.mipmap.sanjiaox2);
                            tv_title.setTextColor(Color.parseColor("#8A8A8A"));
                        }
                    }
                    mapOverlayMaker(clickedIndex);
                }
            }
        }


    }



    /**
     * Clears every overlay on the map, drops a new end marker for the chosen passenger, and
     * animates the map to it. Coordinates are stored as integers scaled by one million, so a
     * latitude of 39915000 becomes 39.915. A missing value becomes -1, and that case leaves the
     * map untouched.
     */
    private void mapOverlayMaker(int select){
        PerSonBean bean=mPerson.get(select);
        Integer endLat=bean.getEndlat() instanceof Integer?bean.getEndlat(): -1;
        Integer endLng=bean.getEndlng() instanceof Integer?bean.getEndlng() : -1;
        if(endLat!=-1&&endLng!=-1){
            mBaidumap.clear();
            LatLng onell = new LatLng(endLat / 1E6, endLng / 1E6);
            if (endMarker != null) {
                endMarker.remove();
            }
            endMarker = (Marker) mBaidumap.addOverlay(BaiduMapUtil.MarkerPoint(onell, endBt));
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(onell);
            mBaidumap.animateMapStatus(u);
        }
    }

    /**
     * Turns a length in metres into kilometres rounded to one decimal place. For 1260, 1260 /
     * 100.0 = 12.6 rounds to 13 and gives 1.3. Anything below 50 returns 0, while 50 gives 0.1.
     */
    private double changlength(int length){
        if(length<50){
            return 0;
        }
        return Math.round(length / 100.0) / 10.0;
    }

    /**
     * Parses a decimal string after change fixes up the empty and leading-dot cases. Any failure,
     * including a null input that makes change throw, yields 0.
     */
    private double getNumber(String et) {
        double number = 0;
        try {
            number = Double.parseDouble(change(et));
        } catch (Exception e) {

        }
        return number;
    }


    /**
     * An empty string becomes "0" and ".5" becomes "0.5", so Double.parseDouble accepts both.
     */
    private String change(String str) {
        if (str.equals("")) {
            str = "0";
        }else if(str.startsWith(".")){
            str="0"+str;
        }
        return str;
    }


    /**
     * Keeps the first three and last three characters and writes at most three asterisks for
     * everything between, however long it is. Inputs of six characters or fewer come back
     * unchanged.
     */
    private String hidePhoneNum(String num){
        StringBuilder sb=new StringBuilder();
        int d=0;
        for(int i=0;i<num.length();i++){
            char ch;
            if (i>2&&i<num.length()-3){
                if(d<3) {
                    sb.append("*");
                }
                d++;
            }
            else{
                ch=num.charAt(i);
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the list the adapter reads; the caller must notify the adapter, reachable through
     * getmAdapter, for the grid to redraw.
     */
    public void setmPerson(List<PerSonBean> mPerson) {
        this.mPerson = mPerson;
    }


    public RecyclerViewGridAdapter getmAdapter() {
        return mAdapter;
    }

    @Override
    public void onDetach() {
        // Pairs with the subscription made in onAttach so the observer stops receiving codes once
        // the fragment is detached.
        EventBus.getInstance().deleteObserver("taxi_order_update_ui",orderUIUpdateObserver);
        super.onDetach();
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Replaces the booking that the observer cases, the call button and later grid setup all read.
     */
    public void setBook(BookBean book) {
        this.book = book;
    }
}
