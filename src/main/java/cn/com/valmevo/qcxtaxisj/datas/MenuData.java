/*
 * Fetches the menu on a background callable given to AsyncUtil.goAsync. It sends a proxy query
 * tagged with the driver's city and id, checks the error code, and turns the datas array into
 * MenuBean objects.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.bean.MenuBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 服务器下发的动态菜单（“更多”页）：proxyAction/query，op 为 getMenuList，datas 里是菜单项。
 */
public class MenuData {

	/** 在后台取菜单，出错（含服务器返回错误码）时走 callback.error */
	public void getMenuList(LoadCallback<List<MenuBean>> callback) {
		AsyncUtil.goAsync(new Callable<List<MenuBean>>() {
			@Override
			public List<MenuBean> call() throws Exception {
				// cityId and taxiId are read from TaxiState.Driver when the task runs, not when
				// getMenuList is called.
				JSONObject param = new JSONObject();
				param.put("action", "proxyAction");
				param.put("method", "query");
				param.put("cityId", TaxiState.Driver.cityId);
				param.put("taxiId", TaxiState.Driver.id);
				param.put("op", "getMenuList");
				JSONObject reply = TcpClient.sendAction(TaxiState.Driver.id, param);
				// The error check is inline rather than through BookData.send, so the ETException
				// here carries no errorCode.
				if (reply.getInt("error") != 0) {
					throw new ETException(reply.optString("errormsg"));
				}
				// A plain Gson is used with no DateAdapter, so menu items are parsed with Gson's
				// default handling. A missing datas array throws a JSONException.
				return new Gson().fromJson(reply.getJSONArray("datas").toString(),
						new TypeToken<List<MenuBean>>() {}.getType());
			}
		}, callback);
	}
}
