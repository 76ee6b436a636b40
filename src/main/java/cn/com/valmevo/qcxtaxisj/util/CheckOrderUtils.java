/*
 * Asks the server for the taxi's active bookings and, when one needs attention, opens
 * NewOrderDetailActivity for it, either at once or after a confirm dialog. getCheckOder stores the
 * caller's type in the static target and sends the request through XTCPUtil. In the reply it picks
 * the first booking with an even bookType, or else the first odd one whose use time is under
 * thirty minutes away, and hands it to dialog1. target decides both the toast on an empty result
 * and whether dialog1 skips the dialog; getstr is a separate helper that sorts use times.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.CheckOrderBean;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CheckOrderUtils {
    private static final String TAG = CheckOrderUtils.class.getSimpleName();
    /**
     * type becomes the static target before the request goes out; only type 1 shows the no-order
     * toast and opens the detail screen without asking. Errors in building or sending the request
     * are printed and nothing else happens.
     */
    public static void getCheckOder(final Context context,final int type)
    {
        target=type;
        try {
            JSONObject params = new JSONObject();
            params.put("action", "scheduleAction");
            params.put("method", "getActiveBookByTaxi");
            params.put("taxiId", TaxiState.Driver.id);
            params.put("terminal",1);
            XTCPUtil.send(params, new XTCPUtil.XNetCallback() {

                @Override
                public void onStart() {

                }
                // Start, error and completion are ignored, so a network failure shows nothing to
                // the user.
                @Override
                public void error(Throwable e, int errorcode) {

                }
                @Override
                public void onComplete() {

                }
                @Override
                public void onSuc(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        Log.i(TAG, "getCheckOder:result->" + result);
                        // Any non-zero error code is handled like having no active order, except
                        // that TaxiApp.isOrder is left unchanged.
                        if (object.getInt("error")==0)
                        {


                            List<CheckOrderBean> beans=XGsonUtil.getListFromJson(false, object.getJSONArray("data").toString(),CheckOrderBean.class);
                            if (beans.size()==0)
                            {
                                // Only a successful reply with an empty list resets
                                // TaxiApp.isOrder to -1.
                                TaxiApp.isOrder=-1;
                                if (target==1)
                                {
                                    ToastUtil.show(context, "暂无执行中订单");

                                }

                            }else {
                                if (beans!=null)
                                {
                                    //判断是否有开始服务
                                    for (int i = 0; i < beans.size(); i++) {
                                        // Even bookTypes take priority over odd ones regardless of
                                        // list order; the first even one wins and the scan ends. A
                                        // negative odd bookType gives -1 here and in the second
                                        // loop, so it matches neither.
                                        if (beans.get(i).getBookType()%2==0) {
                                            dialog1(1, context, beans.get(i).getOrderId(), beans.get(i).getBookType());
                                            return;
                                        }
                                    }
                                    //判断预约的
                                    for (int j = 0; j < beans.size(); j++) {
                                        if (beans.get(j).getBookType()%2==1)
                                        {
                                            //判断是否在半小时内
                                            // The current time is formatted and parsed again so
                                            // that it drops to whole seconds, like the parsed use
                                            // time.
                                            Date date=new Date(System.currentTimeMillis());
                                            // useTime must be in sf's yyyy-MM-dd HH:mm:ss form; a
                                            // parse failure lands in the catch below and no dialog
                                            // is shown.
                                            long usetiem = sf.parse(beans.get(j).getUseTime()).getTime();
                                            //计算出时间差
                                            if (usetiem-sf.parse(sf.format(date)).getTime()<30*60*1000) {
                                                dialog1(1, context, beans.get(j).getOrderId(),beans.get(j).getBookType());
                                            }
                                            // Only the first odd booking is checked: the method
                                            // returns after it whether or not it was within thirty
                                            // minutes.
                                            return;


                                        }

                                    }



                                }
                            }


                        }

                       else {
                            if (target==1)
                            {
                                ToastUtil.show(context, "暂无执行中订单");

                            }

                        }


                    } catch (Exception e) {
                        // Parse errors in the reply are printed and swallowed.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shared by every call, both for parsing use times and for trimming the current time to whole
     * seconds.
     */
    private static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds the type from the latest getCheckOder call; the reply callback and dialog1 read it
     * when they run, so a newer call made before an earlier reply arrives changes how that reply
     * is handled.
     */
    private static int target;
    /**
     * type 1 puts extra "1" = 1 and any other type puts "2" = 2; every launch also sends bookid,
     * bookType and target -1. getCheckOder only passes type 1.
     */
    public static void dialog1(int type, final Context ctx, final long bookid, final long bookType)
    {
        if (target==1)
        {

                if (type==1) {

                    intent = new Intent(ctx, NewOrderDetailActivity.class);
                    intent.putExtra("bookid", bookid);//订单id
                    intent.putExtra("bookType", bookType);
                    intent.putExtra("1", 1);
                    intent.putExtra("target",-1);
                    ctx.startActivity(intent);
                } else {
                    intent = new Intent(ctx, NewOrderDetailActivity.class);
                    intent.putExtra("bookType", bookType);
                    intent.putExtra("2",2);
                    intent.putExtra("target",-1);
                    intent.putExtra("bookid", bookid);//订单id

                    ctx.startActivity(intent);

                }



        }
        else {
            // When target is not 1 the driver must confirm first; only the RIGHT button opens the
            // detail screen, and any other tag starts nothing.
            final CommonDialog dialog = MyDialog.comfirm(ctx, "温馨提示", "您还有未完成的订单", new MyDialog.SureCallback() {
                @Override
                public void onClick(int tag) {
                    if (tag == RIGHT) {


                        if (type==1) {

                            intent = new Intent(ctx, NewOrderDetailActivity.class);
                            intent.putExtra("bookid", bookid);//订单id
                            intent.putExtra("bookType", bookType);
                            intent.putExtra("1", 1);
                            intent.putExtra("target",-1);
                            ctx.startActivity(intent);
                        } else {
                            intent = new Intent(ctx, NewOrderDetailActivity.class);
                            intent.putExtra("bookType", bookType);
                            intent.putExtra("2",2);
                            intent.putExtra("target",-1);
                            intent.putExtra("bookid", bookid);//订单id

                            ctx.startActivity(intent);

                        }
                    }

                }


            },false);

            dialog.setCanceledOnTouchOutside(false);
            // Back cannot dismiss the dialog, because returning true consumes the key.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {//back键
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
            }


    }
    /**
     * Reused by every launch; each launch assigns a new Intent before starting it.
     */
    private static Intent intent;
    /**
     * Returns null for a null or empty list, otherwise every use time sorted as text. For
     * zero-padded HH:mm:ss strings on the same day, text order equals time order, so 09:05:00
     * sorts before 10:00:00. A null use time makes Arrays.sort throw NullPointerException.
     */
    public static String[] getstr(List<CheckOrderBean> beans)
    {

        String[] str=null;
       if (beans!=null)
       {
            int len = beans.size();

            if(len > 0){
                str = new String[len];
                for (int i = 0; i < len; i++) {
                    str[i] = beans.get(i).getUseTime();
                }
                //按照时间排序
                Arrays.sort(str);

            }



       }
        return str;
    }
}
