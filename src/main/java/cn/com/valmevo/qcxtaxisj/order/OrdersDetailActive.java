/*
 * Runs order-detail requests for the driver and reports each outcome to one OrdersActiveListener
 * by task code. Most public methods first record bookId. They then either pass a blocking
 * TcpClient request to AsyncUtil.goAsync, with a LoadCallback that parses the reply, or send
 * through XTCPUtil with an XNetCallback. booksStateChange instead sends on the calling thread and
 * only logs the reply. Results go to mListener, so setmListener must be called before a request is
 * made. onlineCollection also fills a PriceBean from the fetched price and shows a PriceDialog,
 * and it keeps both for callers.
 */
package cn.com.valmevo.qcxtaxisj.order;

import android.content.Context;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.bean.PerSonBean;
import cn.com.valmevo.qcxtaxisj.bean.PointBean;
import cn.com.valmevo.qcxtaxisj.bean.PriceBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.datas.BookData;
import cn.com.valmevo.qcxtaxisj.dialog.PriceChuDialog;
import cn.com.valmevo.qcxtaxisj.dialog.PriceDialog;
import cn.com.valmevo.qcxtaxisj.interfaces.OrdersDetailActiveListener;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class OrdersDetailActive implements OrdersDetailActiveListener {

    private static final String TAG = OrdersDetailActive.class.getSimpleName();
    private Context context;
    private String token;
    /**
     * param and bookId are shared by most requests and overwritten by each call. Most *Net helpers
     * read bookId when they run on the worker thread, not the value passed to the public method.
     */
    private JSONObject param;
    private long bookId;
    /**
     * Set by evaluate and sent as ckId by pinglunBookActionNet.
     */
    private String passgerId;
    /**
     * One instance is reused: each successful price fetch overwrites its five fields, and
     * getPriceBean hands out this same object.
     */
    private PriceBean priceBean = new PriceBean();
    /**
     * Null until the first successful onlineCollection and replaced by each later one.
     */
    private PriceDialog priceDialog;
    private PriceChuDialog pricechuDialog;

    private SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created once when the object is built, so the time logged for a car location is construction
     * time, not reply time.
     */
    private Date nowtime = new Date();
    public OrdersActiveListener mListener;

    public void setmListener(OrdersActiveListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Task codes used below: 1 book info, 2 passenger list, 3 price confirmed or cancelled, 4 cash
     * collection done, 6 trajectory, 7 review reply, 8 car location, 9 payment reminder, -1 failure
     * with the text in result. The last argument echoes the caller's flag, or is always true where
     * no flag is taken.
     */
    public interface OrdersActiveListener {
        void backOrdersActiveResult(int taskCode, BookBean datas, List<PerSonBean> personList,
                                    List<LatLng> pointList, JSONObject jsonResult, String result, boolean isback);
    }

    /**
     * token is used only by getNewBook when it fetches book info.
     */
    public OrdersDetailActive(Context context, String token) {
        super();
        this.context = context;
        this.token = token;
    }

    @Override
    public void getNewBook(long book, boolean isBook) {
        bookId = book;
        AsyncUtil.goAsync(new Callable<BookBean>() {
            @Override
            public BookBean call() throws Exception {
                return BookData.getBookInfoRemote(book, token);
            }
        }, new LoadCallback<BookBean>() {
            @Override
            public void handle(BookBean param) {
                Log.i(TAG, "getNewBook->" + param + ":bookId->" + bookId);

                if (param != null) {
                    mListener.backOrdersActiveResult(1, param, null, null, null, "", isBook);
                } else {
                    mListener.backOrdersActiveResult(-1, null, null, null, null, "获取订单信息失败，请稍后尝试", isBook);
                }
            }
        });
    }

    @Override
    public void getPassgersInfo(long book, long taxtid, boolean isPassger) throws JSONException {
        //获取乘客手机号
        param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "getCarpoolBookIdAndPsgPhoneByTaxiId");
        param.put("taxiId", taxtid);
        XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuc(String paramuses) {
                try {
                    JSONObject parguses = new JSONObject(paramuses);
                    Log.i(TAG, "getpassger->" + paramuses);
                    if (parguses.getInt("error") == 0) {
                        String datamuses = parguses.getJSONArray("data").toString();
                        List<PerSonBean> list = XGsonUtil.getListFromJson(false, datamuses, PerSonBean.class);
                        mListener.backOrdersActiveResult(2,
                                null, list, null, null, "", isPassger);
                    } else {
                        mListener.backOrdersActiveResult(-1,
                                null, null, null, null, "暂无订单信息", isPassger);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
            }

            // Transport failures are reported to the listener as a failure result.
            @Override
            public void error(Throwable e, int errorcode) {
                mListener.backOrdersActiveResult(-1,
                        null, null, null, null, "获取乘客信息失败，请稍后尝试", isPassger);
            }
        });
    }

    @Override
    public void onlineCollection(long bookId) {
        this.bookId = bookId;
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getPriceNet(bookId);
            }
        }, new LoadCallback<String>() {
            @Override
            public void handle(String param) {
                try {
                    JSONObject result = new JSONObject(param);
                    int errorCode = result.getInt("error");
                    if (errorCode == 0) {
                        JSONObject param2 = result.getJSONObject("data");
                        // getInt throws if a field is missing or not numeric. The catch below then
                        // reports -1 without showing a dialog, and the fields already set stay
                        // changed.
                        priceBean.setDsf(param2.getInt("dsf"));
                        priceBean.setLcf(param2.getInt("lcf"));
                        priceBean.setQbj(param2.getInt("qbj"));
                        priceBean.setYtf(param2.getInt("ytf"));
                        priceBean.setYjf(param2.getInt("yjf"));
                        // Confirming (true) or cancelling (false) the dialog goes to the listener as
                        // code 3.
                        priceDialog = new PriceDialog(context, R.style.MyDialog, priceBean, new PriceDialog.DialogCallBack() {
                            @Override
                            public void callback() {
                                mListener.backOrdersActiveResult(3, null, null, null, null, "", true);
                            }

                            @Override
                            public void cancall() {
                                mListener.backOrdersActiveResult(3, null, null, null, null, "", false);
                            }
                        });
                        priceDialog.show();
                        Log.i(TAG, "onlineCollection->" + result.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mListener.backOrdersActiveResult(-1, null, null, null, null, "获取价格失败，请稍后尝试", true);
                }
            }

            @Override
            public void error(Throwable e, int errorcode) {
                super.error(e, errorcode);
                mListener.backOrdersActiveResult(-1, null, null, null, null, "获取价格失败，请稍后尝试", true);
            }
        });
    }

    /**
     * Returns the shared instance, so it holds the figures from the latest successful fetch.
     */
    public PriceBean getPriceBean() {
        return priceBean;
    }

    public PriceDialog getPriceDialog() {
        return priceDialog;
    }

    /**
     * The local param shadows the field, so this request leaves the shared param untouched, and it
     * uses orderId rather than the bookId field. Exceptions thrown here propagate out of the
     * Callable.
     */
    private String getPriceNet(long orderId) throws Exception {
        JSONObject param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "getPrice");
        param.put("orderId", orderId);
        param.put("taxiId", TaxiState.Driver.id);
        byte[] results = TcpClient.send(TaxiState.Driver.id, param);
        // The reply bytes are decoded as UTF-8 into JSON text for the caller to parse.
        String result = new String(results, "utf-8");
        Log.d(TAG, "getScoreList res:" + result);
        return result;
    }


    @Override
    public void LineReceivables(long bookId) throws JSONException {
        this.bookId = bookId;
        param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "autoFinishBytaxi");
        param.put("bookId", bookId);
        param.put("taxiId", TaxiState.Driver.id);
        XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuc(String paramuses) {
                try {
                    JSONObject parguses = new JSONObject(paramuses);
                    Log.i(TAG, "getxianjinsk->" + paramuses);
                    int retCmd = parguses.getInt("error");
                    if (retCmd == 0) {
                        mListener.backOrdersActiveResult(4, null, null, null, parguses, "", true);
                    } else {
                        String error = parguses.get("errormsg").toString();
                        mListener.backOrdersActiveResult(-1, null, null, null, null, error, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void error(Throwable e, int errorcode) {
                mListener.backOrdersActiveResult(-1, null, null, null, null, "收款失败，请稍后尝试", true);
            }
        });
    }

    @Override
    public void booksStateChange() throws Exception {
        Log.i(TAG, "booksStateChange");
        param = new JSONObject();
        param.put("action", "scheduleAction");
        param.put("method", "carStateChange");
        param.put("id", TaxiState.Driver.id);
        byte[] results = TcpClient.send(TaxiState.Driver.id, param);
        Log.i(TAG, "jp->" + param.toString());
        String result = new String(results, "utf-8");
        Log.d(TAG, "booksStateChange->" + result.toString());
    }


    @Override
    public void getTrajectory(long bookId, final boolean isend) {
        this.bookId = bookId;
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getGuiJiNet();
            }
        }, new LoadCallback<String>() {
            @Override
            public void handle(String param) {
                try {
                    JsonObject result = XGsonUtil.getJsonObject(param);
                    // If the reply has no error member, get returns null, and the resulting
                    // exception is caught below and reported as -1.
                    int errorCode = result.get("error").getAsInt();
                    Log.i(TAG, "轨迹->" + result);
                    if (errorCode == 0) {
                        JsonArray trajectory = result.get("trajectory").getAsJsonArray();
                        List<PointBean> myPoint = XGsonUtil.getListFromJson(true, trajectory, PointBean.class);
                        List<com.baidu.mapapi.model.LatLng> myPoints = new ArrayList<>();
                        // Track points arrive as coordinates scaled by 1e6
                        for (int i = 0; i < myPoint.size(); i++) {
                            // For example, a stored lat of 31230416 becomes 31.230416 degrees.
                            myPoints.add(new com.baidu.mapapi.model.LatLng(myPoint.get(i).getLat() / 1e6, myPoint.get(i).getLng() / 1e6));
                        }

                        mListener.backOrdersActiveResult(6, null, null, myPoints, null, "", isend);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mListener.backOrdersActiveResult(-1, null, null, null, null, "获取轨迹失败，请稍后尝试", isend);
                }
            }

            @Override
            public void error(Throwable e, int errorcode) {
                super.error(e, errorcode);
                mListener.backOrdersActiveResult(-1, null, null, null, null, "获取轨迹失败，请稍后尝试", isend);
            }
        });

    }

    /**
     * Sends the id under book_id and includes no taxi id in the request body.
     */
    private String getGuiJiNet() throws Exception {
        param = new JSONObject();
        param.put("action", "trajectoryAction");
        param.put("method", "getTra");
        param.put("book_id", bookId);
        byte[] results = TcpClient.send(TaxiState.Driver.id, param);
        String result = new String(results, "utf-8");
        Log.d(TAG, "getScoreList res:" + result);
        return result;
    }

    @Override
    public void evaluate(long book, String passgerId, final float star) {
        bookId = book;
        this.passgerId = passgerId;
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return pinglunBookActionNet(star);
            }
        }, new LoadCallback<String>() {
            @Override
            public void handle(String param) {
                try {
                    JSONObject result = new JSONObject(param);
                    mListener.backOrdersActiveResult(7, null, null, null, result, "", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * plResult carries the star rating as a float, and the driver id is sent as both createUser
     * and taxiId.
     */
    private String pinglunBookActionNet(float star) throws Exception {
        param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "setDriverReview");
        param.put("code", "");
        param.put("book_id", bookId);
        param.put("ckId", passgerId);
        param.put("busCode", "");
        param.put("plResult", star);
        param.put("cityId", TaxiState.Driver.cityId);
        param.put("cityName", TaxiState.Driver.cityName);
        param.put("createUser", TaxiState.Driver.id);
        param.put("taxiId", TaxiState.Driver.id);
        param.put("clientType", "android");
        param.put("clientVersion", TaxiApp.versionName);
        byte[] results = TcpClient.send(TaxiState.Driver.id, param);
        String result = new String(results, "utf-8");
        Log.i(TAG, "pinglunBookActionNet->" + result);
        return result;

    }

    @Override
    public void getTheCarsLocation(long bookId, final boolean isCar) {
        this.bookId = bookId;
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getcarNet();
            }
        }, new LoadCallback<String>() {
            @Override
            public void handle(String param) {
                try {
                    JSONObject result = new JSONObject(param);
                    int errorCode = result.getInt("error");
                    if (errorCode == 0) {
                        String needtime = myLogSdf.format(nowtime);
                        Log.i(TAG, "获取车的位置->" + result.toString() + "=====time=====>" + needtime + "=====time=====>" + bookId);
                        mListener.backOrdersActiveResult(8, null, null, null, result, "", isCar);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private String getcarNet() throws Exception {
        param = new JSONObject();
        param.put("action", "locationAction");
        param.put("method", "getTaxiLocation");
        param.put("book_id", bookId);
        param.put("taxiId", TaxiState.Driver.id);
        Log.i(TAG, "req->" + param);
        byte[] results = TcpClient.send(TaxiState.Driver.id, param);
        String result = new String(results, "utf-8");
        Log.i(TAG, "res->" + result);
        return result;
    }

    @Override
    public void pressForMoney(long bookId, final boolean isCar) {
        this.bookId = bookId;
        AsyncUtil.goAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return cuikuanActionNet();
            }
        }, new LoadCallback<String>() {
            @Override
            public void complete() {
                super.complete();
            }

            @Override
            public void handle(String param) {
                Log.i(TAG, "pressForMoney->" + param);
                try {
                    JSONObject result = new JSONObject(param);

                    mListener.backOrdersActiveResult(9, null, null, null, result, "", isCar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The book id is sent under the key id, and the request carries no taxi id in its body.
     */
    private String cuikuanActionNet() throws Exception {
        param = new JSONObject();
        param.put("action", "receivedAction");
        param.put("method", "reminderPay");
        param.put("id", bookId);
        byte[] results = TcpClient.send(TaxiState.Driver.id, param);
        String result = new String(results, "utf-8");
        Log.d(TAG, "getScoreList res:" + result);
        return result;
    }
}
