/*
 * Login screen that takes a service permit number, looks the driver up with TaxiData.getTaxiInfo
 * and reports the outcome to its caller through the activity result. An unknown number returns
 * RESULT_CODE_NO_USER with an intent that carries the entry as mobile for registration. A found
 * driver is written to the session and to TaxiApp, then RESULT_CODE_OK is returned. The submit
 * button stays disabled while a lookup runs.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.TaxiBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.ETEditText;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.datas.TaxiData;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

public class XinJiangLoginActivity extends BaseActivity {

	private SessionAdapter session;

	private XinJiangLoginActivity self = this;

	private Button submitButton;

	private ETEditText mobileEditText;

	private HeadView headView;

	TaxiData taxiData;
	UtilData utilData;
	
	private TaxiBean getUser;
	
	/**
	 * Result codes the caller reads in its activity result to tell "not registered" from "logged
	 * in".
	 */
	static final int  RESULT_CODE_NO_USER = 1 , RESULT_CODE_OK = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionAdapter(self);
		utilData = new UtilData();
		taxiData = new TaxiData(); 
		setContentView(R.layout.xinjiang_login);
		initHead();
		mobileEditText = (ETEditText) findViewById(R.id.login_permit);
		submitButton = (Button) findViewById(R.id.login_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUser();
			}
		});
	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle(getString(R.string.login));
	}

	protected void checkUser() {
		final String phone = mobileEditText.getText().toString();

		// Disabled first so repeated taps cannot start a second lookup; it is enabled again on
		// validation failure or in complete.
		submitButton.setEnabled(false);
		View errorView = null;
		String errorMsg = null;
		// Only empty input is rejected here; the text later goes to Long.valueOf, so it must be a
		// decimal number.
		if (TextUtils.isEmpty(phone)) {
			errorView = mobileEditText;
			errorMsg = "请输入正确的服务证号";
		}

		if (errorView != null) {
			submitButton.setEnabled(true);
			ToastUtil.show(self, errorMsg);
			errorView.requestFocus();
			Animation click = AnimationUtils.loadAnimation(self, R.anim.shake);
			errorView.startAnimation(click);
			if (errorView instanceof EditText) {
				((EditText) errorView).selectAll();
			}
		} else {
			// Cannot be cancelled by the user; onStart shows it and complete closes it.
			final ProgressDialog progressDialog = new ProgressDialog(self);
			progressDialog.setTitle("请稍后");
			progressDialog.setMessage("检查用户中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			
			taxiData.getTaxiInfo(Long.valueOf(phone), new LoadCallback<TaxiBean>() {
			 
				@Override
				public void handle(TaxiBean taxiBean) {
					// A null bean means no driver has this number, so the caller gets the entry to
					// start registration.
					if (taxiBean == null) {
						ToastUtil.show(self, R.string.error_regist);
						Intent intent = new Intent(self,
								XinJiangRegisterActivity.class);
						intent.putExtra("mobile", phone);
						setResult(RESULT_CODE_NO_USER, intent);
						finish();
					} else {
						getUser = taxiBean;
						 saveUser();
					}
					
				}
				public void error(Throwable t, int code) {
					super.error(t, code);
					if (t instanceof ETException) {
						ToastUtil.show(self, t.getMessage());
					} else {
						ToastUtil.show(self, "检查用户失败，可能是网络问题,请稍后重新获取验证码");
					}
				};
				@Override
				public void onStart() {
					progressDialog.show();
				}
				public void complete() {
					submitButton.setEnabled(true);

					progressDialog.cancel();
				};
			});
		}
	}

	 
	/**
	 * Copies the driver into session keys read elsewhere, such as _CITY_ID, which Welcome.initData
	 * checks. _TAXI_ID holds the driving permit, while getId() goes to TaxiApp and
	 * TaxiState.Driver.
	 */
	public void saveUser() {

		session.set("_TAXI_ID", String.valueOf(getUser.getDrivingPermit()));
		session.set("_TAXI_PHONE", getUser.getPhone());
		session.set("_TAXI_COMPANY", getUser.getTaxiCompany());
		session.set("_TAXI_NAME", getUser.getDriverName());
		session.set("_TAXI_NUMBER", getUser.getTaxiNumber());
		session.set("_TAXI_DRIVINGPERMIT", getUser.getDrivingPermit());
		session.set("_CITY_ID", getUser.getCityId());
		session.set("_CITY_NAME", getUser.getCityName());

		TaxiApp.getInstance().setId(getUser.getId());
		TaxiState.Driver.id = getUser.getId();
		setResult(RESULT_CODE_OK);
		finish();

	}

	@Override
	protected void onDestroy() {
		// Cleared after closing so the session is closed only once.
		if (session != null) {
			session.close();
			session = null;
		}
		super.onDestroy();
	}

	protected void showIpConfirm() {
		// Opens ConfigActivity on top of the login screen without finishing it.
		self.startActivity(new Intent(self, ConfigActivity.class));
	}

}
