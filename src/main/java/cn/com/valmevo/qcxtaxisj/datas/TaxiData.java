/*
 * Builds JSON requests for the driver side of a taxi service, sends them with TcpClient.sendAction
 * and turns the JSON replies into beans with Gson. Most requests take the driver's city and id
 * from TaxiState.Driver. Each reply is read the same way: an integer "error" where 0 means
 * success, an "errormsg" text and a "datas" array. The synchronous methods do the work, and each
 * overload that takes a LoadCallback wraps one of them in a Callable and hands it to AsyncUtil.
 * Failures reach callers in three ways: a Result with error -1, an empty list, or a thrown
 * ETException.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import android.util.Log;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookEvaluate;
import cn.com.valmevo.qcxtaxisj.bean.TaxiBean;
import cn.com.valmevo.qcxtaxisj.bean.UserComment;
import cn.com.valmevo.qcxtaxisj.bean.UserProfile;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxiData {

    private static final String TAG = "TaxiData";

    public static final String CACHE_EVALUATE = "evaluate";

    /**
     * Shared by every parse except getUserComments, and registered with DateAdapter for Date and
     * its subclasses, so date fields in UserProfile, TaxiBean and BookEvaluate go through that
     * adapter.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Date.class, new DateAdapter()).create();

    /**
     * Never throws: every outcome goes into the Result. Data is set only when error is 0 and
     * "datas" holds at least one element, and only the first element is parsed.
     */
    private Result<UserProfile> getStatByTaxiId() {
        Result<UserProfile> result = new Result<UserProfile>();
        try {
            JSONObject param = new JSONObject();
            param.put("action", "proxyAction");
            param.put("method", "query");
            param.put("cityId", TaxiState.Driver.cityId);
            param.put("taxiId", TaxiState.Driver.id);
            param.put("op", "getStatByTaxiId");
            ETLog.d(TAG, "getStatByTaxiId:req:" + param.toString());

            JSONObject jObj = TcpClient.sendAction(TaxiState.Driver.id, param);
            SysDeug.logD("rsult - > " + jObj.toString());
            // getInt throws when "error" is absent or not numeric, which lands in the catch below
            // as error -1.
            int error = jObj.getInt("error");
            if (error == 0 && jObj.has("datas")) {
                JSONArray array = jObj.getJSONArray("datas");
                if (array.length() != 0) {
                    // getString(0) gives the element as text, so a JSON object element is passed
                    // to Gson in its JSON form.
                    String ss = jObj.getJSONArray("datas")
                            .getString(0);
                    UserProfile user = gson.fromJson(ss, UserProfile.class);
                    result.setData(user);
                }
            }
            // Copied even on failure, so callers see the server's own code and message while the
            // data stays unset.
            result.setError(error);
            result.setErrorMsg(jObj.optString("errormsg"));
        } catch (Throwable e) {
            e.printStackTrace();
            result.setError(-1);
            result.setErrorMsg(TaxiApp.getInstance().getString(
                    R.string.unknown_request_error));
            result.setThrowable(e);
        }
        return result;
    }

    /**
     * Runs the request through AsyncUtil.goAsyncInPool and passes the Result to the callback.
     */
    public void getStatByTaxiId(LoadCallback<Result<UserProfile>> callback) {
        final Callable<Result<UserProfile>> callable = new Callable<Result<UserProfile>>() {
            @Override
            public Result<UserProfile> call() throws Exception {
                return getStatByTaxiId();
            }
        };
        AsyncUtil.goAsyncInPool(callable, callback);
    }

    /**
     * 分类获取用户对车辆评价
     *
     * @param startId 起始ID
     * @param order   排序方式
     * @return 评价列表，失败时为空列表
     */
    public List<UserComment> getUserComments(int startId, final String order) {
        // Any failure, including a non-zero server error, ends in an empty list rather than an
        // exception, so a failure looks the same as "no comments".
        List<UserComment> result = null;
        try {

            JSONObject param = new JSONObject();
            param.put("action", "proxyAction");
            param.put("method", "query");
            param.put("cityId", TaxiState.Driver.cityId);
            param.put("objectId", TaxiState.Driver.id);
            param.put("type", 7);
            param.put("op", "getEvaluateList");
            // Comments are paged by "_ID" from startId, with the direction given by order.
            param.put("orderName", "_ID");
            param.put("startId", startId);
            param.put("order", order );

            ETLog.d(TAG, "getUserComment:req:" + param.toString());
            JSONObject jObj = TcpClient.sendAction(TaxiState.Driver.id, param);
            ETLog.d(TAG, "getUserComment:res:" + jObj);
            // The ETException is caught below, so its message is only printed, never returned.
            if (jObj.getInt("error") != 0) {
                throw new ETException(
                        jObj.getString("errormsg"));
            }
            // A separate Gson that maps only fields marked with @Expose and has no Date adapter,
            // unlike the shared instance.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            Type type = new TypeToken<List<UserComment>>() {
            }.getType();
            result = gson.fromJson(jObj.getString("datas"),
                    type);

            if (result != null) {
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs after the early return too, but there result is already non-null, so the
            // returned list is unchanged.
            if (result == null) {
                result = new ArrayList<UserComment>();
            }
        }
        return result;
    }

    /**
     * 意见建议
     *
     * @param content
     *            :内容
     * @return
     * @throws Exception
     *             :
     */
    public boolean suggest(String content, int type, Long userId,
                           int evaluate, Long bookId) throws Exception {
        // Returns true only on success; a server error throws ETException with the server's
        // message, so false is never returned.
        JSONObject param = new JSONObject();
        param.put("action", "suggestAction");
        param.put("method", "suggestApp");
        param.put("op", "suggest");
        param.put("objectId", TaxiState.Driver.id);
        // The driver is sent both as the object and as the suggester of the entry.
        param.put("_SUGGESTER_ID", TaxiState.Driver.id);
        param.put("_USER_ID", userId);
        param.put("evaluate", evaluate);
        param.put("cityId", TaxiState.Driver.cityId);

        param.put("content", content);
        param.put("type", type);
        // org.json drops a key whose value is null, so suggestApp, which passes no booking id,
        // sends no _BOOK_ID at all.
        param.put("_BOOK_ID", bookId);
        //信箱所需type字段
        param.put("source_type", "2");
        Log.d(content, param.toString() + "contentxxx");
        Log.i(content, param.toString() + "contentxxx");
        Log.e(content, param.toString() + "contentxxx");
        ETLog.d(TAG, "suggest:req:" + param.toString());
        JSONObject jObj = TcpClient.sendAction(TaxiState.Driver.id, param);
        ETLog.d(TAG, "suggest:res:" + jObj.toString());
        if (jObj.getInt("error") != 0) {
            throw new ETException(
                    jObj.getString("errormsg"));
        }
        return true;
    }



    /**
     * APP意见建议
     *
     * @param content
     *            :内容
     * @return
     * @throws Exception
     *             :
     */
    public boolean suggestApp(String content) throws Exception {
        // Type 5 with user id 0, evaluate 0 and no booking: feedback about the app itself rather
        // than a trip.
        return this.suggest(content, 5, 0L, 0, null);
    }

    /**
     * 投诉
     *
     * @param content
     * @return
     * @throws Exception
     */
    public boolean complaints(String content, Long passengerId, Long bookId)
            throws Exception {
        // Type 50 marks a complaint tied to a passenger and a booking; evaluate stays 0.
        return this.suggest(content, 50, passengerId, 0, bookId);
    }

    public void complaints(final String content, final Long passengerId,
                           final Long bookId, LoadCallback<Boolean> callback) {
        final Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return complaints(content, passengerId, bookId);
            }
        };
        // Exceptions from suggest reach AsyncUtil.goAsync instead of being caught here.
        AsyncUtil.goAsync(callable, callback);
    }

    /**
     * 获取单个出租车的详细信息
     *
     * @param taxiId
     * @return
     */
    public synchronized TaxiBean getTaxiInfo(Long taxiId) throws Exception {
        TaxiBean result = null;
        JSONObject param = new JSONObject();
        param.put("action", "proxyAction");
        param.put("method", "query");
        param.put("op", "getTaxiInfo");
        param.put("taxiId", taxiId);
        ETLog.d(TAG, "getTaxiInfo:req:" + param.toString());
        JSONObject jObj = TcpClient.sendAction(taxiId, param);
        ETLog.d(TAG, "getTaxiInfo:res:" + jObj.toString());
        if (jObj.getInt("error") != 0) {
            throw new ETException(
                    jObj.getString("errormsg"));
        }
        // For a non-generic class this token gives the same type as TaxiBean.class.
        Type type = new TypeToken<TaxiBean>() {
        }.getType();
        JSONArray arr = jObj.getJSONArray("datas");
        if (arr.length() > 0) {
            result = gson.fromJson(arr.getString(0), type);
        }
        return result;
    }

    public void getTaxiInfo(final Long taxiId,
        LoadCallback<TaxiBean> callback) {
        final Callable<TaxiBean> callable = new Callable<TaxiBean>() {
            @Override
            public TaxiBean call() throws Exception {
                return getTaxiInfo(taxiId);
            }
        };
        AsyncUtil.goAsync(callable, callback);
    }

    /**
     * Unlike getStatByTaxiId, the server's code and message are stored before parsing, so a later
     * parse failure replaces them with -1 in the catch.
     */
    private Result<List<BookEvaluate>> getSuggestByUserIdRemote(Long userId,
                                                                long startId) {
        Result<List<BookEvaluate>> result = new Result<List<BookEvaluate>>();
        try {
            JSONObject param = new JSONObject();
            param.put("action", "proxyAction");
            param.put("method", "query");
            param.put("op", "getSuggestByUserId");
            param.put("userId", userId);

            // Pages by creation time, newest first, starting at startId.
            param.put("orderName", "_CREATE_TIME");
            param.put("order", "DESC");

            param.put("startId", startId);
            ETLog.d(TAG, "getSuggestByUserIdRemote:req:" + param.toString());
            JSONObject jObj = TcpClient.sendAction(TaxiState.Driver.id, param);
            ETLog.d(TAG, "getSuggestByUserIdRemote:res:" + jObj.toString());
            int error = jObj.getInt("error");
            result.setError(error);
            result.setErrorMsg(jObj.optString("errormsg"));
            if (error == 0) {
                Type type = new TypeToken<List<BookEvaluate>>() {
                }.getType();
                List<BookEvaluate> evaluates = gson.fromJson(
                        jObj.getString("datas"), type);
                // Entries without a suggester are removed before the list is stored, so the Result
                // may hold fewer items than the server sent.
                valiateEvaluate(evaluates);
                result.setData(evaluates);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.setError(-1);
            result.setErrorMsg(TaxiApp.getInstance().getString(
                    R.string.unknown_request_error));
            result.setThrowable(e);
        }
        return result;
    }

    // Drops evaluations that have no suggester
    private void valiateEvaluate(List<BookEvaluate> es) {
        Iterator<BookEvaluate> itr = es.iterator();
        while (itr.hasNext()) {
            BookEvaluate e = itr.next();
            if (e.getSuggesterId() == null) {
                itr.remove();
            }
        }
    }

    /**
     * Passes the Result from getSuggestByUserIdRemote to the callback via AsyncUtil.goAsync;
     * errors arrive inside the Result, not as exceptions.
     */
    public void getSuggestByUserId(final Long userId, final long startId,
                                   LoadCallback<Result<List<BookEvaluate>>> callback) {
        final Callable<Result<List<BookEvaluate>>> callable = new Callable<Result<List<BookEvaluate>>>() {
            @Override
            public Result<List<BookEvaluate>> call() throws Exception {
                return getSuggestByUserIdRemote(userId, startId);
            }
        };
        AsyncUtil.goAsync(callable, callback);
    }

}
