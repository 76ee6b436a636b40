/*
 * Lists the companies of a city passed in by the caller and returns the one the user taps.
 * onCreate reads cityId and cityName from the launching intent. initview then binds the list to an
 * adapter and calls getCompanys, which sends a TCP request and fills the adapter when the reply
 * reports success. A tap puts the chosen item under the "data" extra with RESULT_OK and finishes,
 * so the caller should start this screen for a result.
 */
package cn.com.valmevo.qcxtaxisj.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.adapter.CompanySelectAdapter;
import cn.com.valmevo.qcxtaxisj.bean.CompanyBean;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CompanySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{


	private static final String TAG=CompanySelectActivity.class.getSimpleName();
	private HeadView headView;
	private ListView listview;
	private CompanySelectAdapter adapter;
	private String cityId;
	private String cityName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_select_activity);
		cityId=getIntent().getStringExtra("cityId");
		cityName=getIntent().getStringExtra("cityName");
		initview();
	}

	
	private void initview(){
		headView=(HeadView) findViewById(R.id.headView);
		headView.getRightBut().setVisibility(View.GONE);
		headView.setTitle("公司选择");
		listview=(ListView) findViewById(R.id.listview);
		adapter=new CompanySelectAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// The load starts only after the adapter and click listener are set, so a reply never
		// finds the list unbound.
		getCompanys();
	}
	
	private void getCompanys() {
		// The dialog is closed in onComplete, or in the outer catch if building or sending the
		// request throws.
		showLoadingDialog("数据加载中...");
		try {
			JSONObject jo = new JSONObject();
			jo.put("action", "receivedAction");
			jo.put("method", "getCityAndName");
			jo.put("cityName", cityName);
			jo.put("cityId", cityId);
			XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {

				@Override
				public void onSuc(String result) {
					try {
						ETLog.d(TAG, "result->" + result);
						List<CompanyBean> list;
						JSONObject json = new JSONObject(result);
						// A reply with no "error" field makes getInt throw, which lands in the
						// catch below.
						int error = json.getInt("error");
						if (error == 0) {
							list = XGsonUtil.getListFromJson(false,
									json.getJSONArray("company").toString(),
									CompanyBean.class);
							LinkedList<CompanyBean> mLink = new LinkedList<CompanyBean>(
									list);
							// 去掉 id 为 "1" 的公司
							for (CompanyBean item : mLink) {
								// A company whose id is null throws here, and the whole reply is
								// then handled as a failure.
								if (item.getId().equals("1")) {
									mLink.remove(item);
									list = new LinkedList<CompanyBean>(mLink);
									// Only the first match is removed, and breaking at once keeps
									// the for-each iterator from throwing after the list was
									// changed under it.
									break;
								}
							}
							// When no company has id "1", list is still the parsed list,
							// unchanged.
							adapter.setDatas(list);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.show(self, "获取公司列表失败");
						}
					} catch (Exception e) {
						// A malformed reply is logged and shows a toast, and the list keeps its old contents.
						e.printStackTrace();
						ToastUtil.show(self, "获取公司列表失败");
					}

				}

				@Override
				public void onComplete() {
					super.onComplete();
					cancelLoadingDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			cancelLoadingDialog();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		intent.putExtra("data", adapter.getItem(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
