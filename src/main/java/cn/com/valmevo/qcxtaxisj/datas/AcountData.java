/*
 * Sends account requests from a background callable given to AsyncUtil.goAsync with the caller's
 * callback. Every request starts from request(), which fills in action, method, cityId and taxiId
 * from TaxiState.Driver. Every reply goes through check(), which turns a non-zero error into an
 * ETException. Recharge runs the send on a separate thread so the wait can be limited to the
 * caller's timeout.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.bean.MyAccount;
import cn.com.valmevo.qcxtaxisj.bean.MyAccountPoint;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.three.activity.MyAccountListFragment;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 司机账户：按类型分页查询账户明细（accountAction/getAccountList），充值卡充值（accountAction/prepaidCardRecharge）。
 */
public class AcountData {

	/** 充值结果 */
	public enum PaymentStatus {
		success, timeout
	}

	/**
	 * Parses the date fields of MyAccount records with the server's date format.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeHierarchyAdapter(Date.class, new DateAdapter()).create();

	/**
	 * 查询 showType（1 余额，2 黔出行币，3 积分）在 startDate 到 endDate（yyyy-M-d）之间的第 page 页明细。
	 */
	public void getMyAccountList(final int showType, final String startDate, final String endDate,
			final int page, LoadCallback<AccountTotle> callback) {
		AsyncUtil.goAsync(new Callable<AccountTotle>() {
			@Override
			public AccountTotle call() throws Exception {
				JSONObject param = request("getAccountList");
				param.put("type", showType);
				param.put("startDate", startDate);
				param.put("endDate", endDate);
				param.put("page", page);
				param.put("pageSize", MyAccountListFragment.PAGE_SIZE);
				JSONObject jObj = check(TcpClient.sendAction(TaxiState.Driver.id, param));
				// Type 2 records are parsed as MyAccountPoint. All other types use the base
				// MyAccount class.
				Class<? extends MyAccount> type = showType == 2 ? MyAccountPoint.class : MyAccount.class;
				List<MyAccount> list = new ArrayList<MyAccount>();
				JSONArray array = jObj.optJSONArray("datas");
				// A missing "datas" array yields an empty list instead of an exception.
				for (int i = 0; array != null && i < array.length(); i++) {
					list.add(gson.fromJson(array.getString(i), type));
				}
				// A missing total reads as "0".
				return new AccountTotle(jObj.optString("totle", "0"), list);
			}
		}, callback);
	}

	/**
	 * 用卡号 number、密码 pwd 充值面额 fee 元；timeout 毫秒内没有回应算作超时。服务器拒绝时以 ETException 报错。
	 */
	public void prepaidCardRecharge(final String number, final String pwd, final int fee, final long timeout,
			LoadCallback<PaymentStatus> callback) {
		AsyncUtil.goAsync(new Callable<PaymentStatus>() {
			@Override
			public PaymentStatus call() throws Exception {
				final JSONObject param = request("prepaidCardRecharge");
				param.put("cardNumber", number);
				param.put("cardPwd", pwd);
				param.put("fee", fee);
				// The send runs in its own FutureTask thread, so this thread can stop waiting
				// after the timeout.
				FutureTask<JSONObject> send = new FutureTask<JSONObject>(new Callable<JSONObject>() {
					@Override
					public JSONObject call() throws Exception {
						return TcpClient.sendAction(TaxiState.Driver.id, param);
					}
				});
				new Thread(send).start();
				try {
					// check runs here on the waiting thread, so a server refusal is thrown
					// directly as an ETException, not wrapped.
					check(send.get(timeout, TimeUnit.MILLISECONDS));
					return PaymentStatus.success;
				} catch (TimeoutException e) {
					// cancel(true) interrupts the sending thread. The request may already have
					// gone out, so a timeout does not tell whether the card was charged.
					send.cancel(true);
					return PaymentStatus.timeout;
				} catch (ExecutionException e) {
					// Failures inside sendAction arrive wrapped in ExecutionException. The cause
					// is rethrown when it is an Exception; an Error cause stays wrapped.
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}, callback);
	}

	private static JSONObject request(String method) throws Exception {
		JSONObject param = new JSONObject();
		param.put("action", "accountAction");
		param.put("method", method);
		param.put("cityId", TaxiState.Driver.cityId);
		param.put("taxiId", TaxiState.Driver.id);
		return param;
	}

	/**
	 * A reply without an "error" field makes getInt throw a JSONException.
	 */
	private static JSONObject check(JSONObject jObj) throws Exception {
		if (jObj.getInt("error") != 0) {
			throw new ETException(jObj.optString("errormsg"));
		}
		return jObj;
	}
}
