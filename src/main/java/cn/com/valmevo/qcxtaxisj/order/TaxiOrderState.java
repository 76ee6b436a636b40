/*
 * Fills the taxi order screens from a BookBean and reports user choices through EventBus. The
 * caller supplies the root view and Baidu map through the setters, then calls ordersDetail to bind
 * the detail views before initOrderData writes time, addresses, distance, price and duration and
 * zooms the map. The evaluation, payment and cancellation layouts are each inflated once on first
 * use and exposed through getters. Their buttons post to the "taxi_order_net_req" topic: 1 and 2
 * from the two payment buttons, 3 to submit a rating, 5 from cuikuan, and the picked rating itself
 * as a float.
 */
package cn.com.valmevo.qcxtaxisj.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class TaxiOrderState implements OrderState {

    private TextView startPoint,endPoint,time,travel,mileage_text,length_text,price_text;

    private TextView qxTime,mWhy,qxContent,cuikuanView,cuikuan;

    private TextView faqif_btn_text,xianjins_btn_text;

    private ImageView call_image;

    private View evalRoot,payRoot,cancelRoot;

    private TextView pingjiaBtn;

    private RatingBar ratingBar;

    /**
     * Formats the order's use time for display; initOrderData shows an empty string when it is
     * null.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Last rating picked by the user; shared by the rating listener, the submit check,
     * evaluatedAction and setStarnum.
     */
    private float starnum = 0;

    private BaiduMap mBaidumap;

    private static final String TAG = TaxiOrderState.class.getSimpleName();

    private View rootView;


    @Override
    public void ordersDetail(final Context context) {
        // Every lookup uses rootView, so setRootView must be called first.
        startPoint = (TextView) Util.findView(R.id.start_text,rootView);
        endPoint = (TextView) Util.findView(R.id.end_text,rootView);
        time = (TextView) Util.findView(R.id.time_text,rootView);
        travel = (TextView) Util.findView(R.id.ordernum_text,rootView);
        mileage_text = (TextView) Util.findView(R.id.mileage_text,rootView);
        length_text = (TextView) Util.findView(R.id.length_text,rootView);
        price_text = (TextView) Util.findView(R.id.price_text,rootView);
        call_image = (ImageView) Util.findView(R.id.call_image,rootView);
    }

    @Override
    public void initOrderData(BookBean mBean,final Context context) {
        String useTime = mBean.getUseTime() != null ? format.format(mBean.getUseTime()) : "";
        time.setText(useTime);
        travel.setText("乘客出行"+mBean.getCall_number()+"次");
        startPoint.setText(mBean.getStartAddress());
        endPoint.setText(mBean.getEndAddress());

        // ForecastDistance is parsed as an int, so a non-numeric string throws
        // NumberFormatException; changlength turns it into tenths, e.g. 12345 becomes 12.3, shown
        // with the kilometre label.
        double distance = changlength(Integer.parseInt(mBean.getForecastDistance()));
        String dis = String.valueOf(distance);
        // The price integer is divided by 100, e.g. 1550 gives 15.5. The formatted string is
        // parsed back by getNumber and printed as "15.50元". If parsing fails, 0.00 is shown.
        String pric = Util.getDecimal( "0.00",false,Integer.valueOf(mBean.getForecastPrice())/100.0);

        double proc = getNumber(pric);
        price_text.setText(String.format("%.2f", proc)+"元");

        String length = mBean.getTimeLong();

        mileage_text.setText(dis+"公里");

        length_text.setText(length+"分钟");

        // Coordinates are stored as integers scaled by 1,000,000, so 31230000 becomes 31.23
        // degrees.
        LatLng cenpt = new LatLng(
                mBean.getEndLatitude().intValue() / 1000000.0,
                mBean.getEndLongitude().intValue() / 1000000.0);
        // Longer trips zoom out: under 5 gives zoom 15, from 5 up to 25 gives 14, and 25 or more
        // gives 13. mBaidumap must have been set through setmBaidumap.
        if(distance < 5){
            mBaidumap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt)
                    .zoom(15).build()));
        }else if(5 <= distance && distance < 25){
            mBaidumap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt)
                    .zoom(14).build()));
        }else{
            mBaidumap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt)
                    .zoom(13).build()));
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar mCalendar = Calendar.getInstance();
        Date userTime;
        // A missing use time falls back to the current moment, formatted to seconds for
        // Util.compareTimeToSecond.
        if (mBean.getUseTime() instanceof Date){
             userTime = mBean.getUseTime();
        }else {
             userTime = mCalendar.getTime();
        }
        try {
            boolean isTime = Util.compareTimeToSecond(dateFormat.format(userTime),context);
            // The call button is hidden when the comparison returns true; a parse failure leaves
            // it as it was.
            if(isTime && call_image != null){
                call_image.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ordersEvaluate(final Context context) {
        // The layout is inflated once and reused, so each call reattaches listeners to the same
        // views.
        if(evalRoot == null){
            evalRoot = LayoutInflater.from(context).inflate(R.layout.order_pingjia,null);
        }
        ratingBar = (RatingBar) Util.findView(R.id.ratingBar ,evalRoot);
        LayerDrawable stars = (LayerDrawable)ratingBar.getProgressDrawable();
        // Tints layer 2 of the rating bar's layer drawable orange.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#f5a243"), PorterDuff.Mode.SRC_ATOP);
        ratingBar.setIsIndicator(false);
        ratingBar.setRating(0);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user touches update starnum and post it; the setRating(0) above reports
                // fromUser false and is ignored.
                if(fromUser){
                    starnum = rating;
                    EventBus.getInstance().notifyObservers("taxi_order_net_req",starnum);
                }
            }
        });

        pingjiaBtn = (TextView) Util.findView(R.id.pingjiaBtn ,evalRoot);
        pingjiaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting with no star chosen only shows a toast; otherwise code 3 is posted.
                if(starnum == 0){
                    ToastUtil.show(context,"请选择星级后提交");
                }else{
                    EventBus.getInstance().notifyObservers("taxi_order_net_req",3);
                }

            }
        });
    }


    public void evaluatedAction(){
        // Both fields stay null until ordersEvaluate runs, and then nothing changes; otherwise the
        // bar becomes read-only and shows starnum.
        if(ratingBar != null){
            ratingBar.setIsIndicator(true);
            ratingBar.setRating(starnum);
        }

        if(pingjiaBtn != null){
            pingjiaBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void ordersPay(final Context context) {
        if (payRoot == null){
            payRoot = LayoutInflater.from(context).inflate(R.layout.order_pay,null);
        }

        faqif_btn_text = (TextView)Util.findView(R.id.faqif_btn_text ,payRoot);
        // Each call replaces the click listeners on the cached payment views.
        faqif_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ETLog.d(TAG, "线上支付");
                EventBus.getInstance().notifyObservers("taxi_order_net_req",1);
            }
        });
        xianjins_btn_text = (TextView)Util.findView(R.id.xianjins_btn_text ,payRoot);
        xianjins_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ETLog.d(TAG, "现金支付");
                EventBus.getInstance().notifyObservers("taxi_order_net_req",2);
            }
        });

        cuikuanView = (TextView) Util.findView(R.id.cuikuan_textview,payRoot);
        cuikuan = (TextView) Util.findView(R.id.cuikuan,payRoot);
        cuikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().notifyObservers("taxi_order_net_req",5);
            }
        });
    }

    @Override
    public void OrdersCancellation(Context context) {

        // Inflated once; the three text views are rebound on each call, and the two init methods
        // below do nothing until they are bound.
        if(cancelRoot == null){
            cancelRoot = LayoutInflater.from(context).inflate(R.layout.order_cancel,null);
        }
        qxTime = (TextView) Util.findView(R.id.when ,cancelRoot);
        mWhy = (TextView) Util.findView(R.id.why ,cancelRoot);
        qxContent = (TextView) Util.findView(R.id.state ,cancelRoot);

    }

    public void initOrdersCancelData(BookBean mBean) {
        // Unlike initOrderExeFail, this leaves the time text untouched.
        if(qxTime != null && mWhy != null && qxContent != null){
            qxContent.setText("订单已取消");
            mWhy.setText(getreson(mBean.getReason()));
        }
    }

    public void initOrderExeFail(BookBean mBean) {
        if(qxTime != null && mWhy != null && qxContent != null){
            qxContent.setText("订单执行失败");
            mWhy.setText(getreson(mBean.getReason()));
            qxTime.setText(mBean.getCancellation_time()+"订单执行失败");
        }
    }

    public void updateCarLocationInfo(JSONObject result,BookBean mBean) {
        // The duration is updated only for book states 5 and 6. The "mobile" value is shown as
        // minutes, a missing key shows 0, and any JSON error is ignored.
        if(result != null && mBean != null &&
                (mBean.getBookState().intValue() == 6 || mBean.getBookState().intValue() == 5)){
            try {
                if(result.has("mobile")){
                    String shijianString = result.get("mobile").toString();
                    if(length_text != null){
                        length_text.setText(shijianString + "分钟");
                    }
                }else{
                    if(length_text != null) {
                        length_text.setText("0分钟");
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public void updateCuiKuaiUI(){
        // Assumes ordersPay has bound these views; shows the cuikuan text and button and hides
        // both payment buttons.
        cuikuanView.setVisibility(View.VISIBLE);
        cuikuan.setVisibility(View.VISIBLE);
        xianjins_btn_text.setVisibility(View.GONE);
        faqif_btn_text.setVisibility(View.GONE);
    }

    private double changlength(int num){
        double g = 0;
        // Values below 50 give 0. Larger values are rounded to hundreds and then divided by 10, so
        // 50 gives 0.1 and 12345 gives 12.3.
        if (num<50){
            g = 0;
        }else {
            g = Math.round(num /(double)100)/(double)10;
        }
        return g;
    }

    private String getreson(String nums){
        String reson = "";
        int num = 0;
        try{
            // A null or non-numeric reason leaves num at 0, which matches no case, so an empty
            // string is returned.
            num = Integer.parseInt(nums);
        }catch (Exception e){

        }

        // Only 2048, 1024 and 512 map, to entries 0, 1 and 2 of Config.resonlist.
        if(num == 2048){
            reson = Config.resonlist[0];
        }else if(num == 1024) {
            reson = Config.resonlist[1];
        }else if(num == 512) {
            reson = Config.resonlist[2];
        }
        return reson;
    }

    private double getNumber(String et){
        double d = 0;
        try {
            // Any failure, including a null input, returns 0.
            d = Double.parseDouble(change(et));
        } catch (Exception e) {
        }
        return d;
    }

    private String change(String str) {
        // An empty string becomes "0" and ".5" becomes "0.5" before parsing.
        if (str.equals("")) {
            str = "0";
        } else if (str.startsWith(".")) {
            str = "0" + str;
        }
        return str;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setmBaidumap(BaiduMap mBaidumap) {
        this.mBaidumap = mBaidumap;
    }

    public View getPayRoot() {
        return payRoot;
    }

    public View getEvalRoot() {
        return evalRoot;
    }

    public View getCancelRoot() {
        return cancelRoot;
    }

    public void setStarnum(float starnum) {
        this.starnum = starnum;
    }
}
