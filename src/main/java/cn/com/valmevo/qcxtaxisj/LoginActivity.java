/*
 * Runs the SMS-code sign-in screen for taxi drivers. Requesting a code calls UtilData.sendMms and
 * starts a 90-second countdown on the resend button. Submitting checks the number, the terms box
 * and the code, then sends a "regTaxi" JSON request through XTCPUtil. The reply's token goes into
 * the session and the app, and its TaxiBean goes to saveUser. saveUser stores the driver fields
 * and opens either the profile-completion screen or MainService plus WelcomeActivity. The static
 * self, the session and errormsg are shared across these callbacks, and loadingViewDialog must
 * build progressDialog before the request's onStart shows it.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.CompleteUsersInfoActivity;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.activity.WelcomeActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.TaxiBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.TGson;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	public static final String TAG = LoginActivity.class.getSimpleName();
	private SessionAdapter session;
	/**
	 * Set in onCreate; used as the Context in listeners and network callbacks, so it points at the
	 * most recently created instance.
	 */
	public static LoginActivity self;
	/**
	 * Replaced by the server's "errormsg" on each reply, and shown by saveUser when no driver bean
	 * could be parsed.
	 */
	private String errormsg = "数据错误";

	private EditText mobileEditText;
	private EditText codeEditText;
	private Button sendSmsButton;
	private Button submitButton;

	private CheckBox tiankuan_cb;

	/**
	 * Countdown task; it stops early once sendSmsButton is enabled again.
	 */
	private AsyncTask smsTimer;

	private UtilData utilData;

	// --请求码--
	public static final int REQUEST_CODE_REGISTER = 201;

	private HeadView headView;

	private ProgressDialog progressDialog;

	private TaxiApp mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		session = new SessionAdapter(self);
		utilData = new UtilData();
		mApp = (TaxiApp) getApplication();

		// Orientation comes from a static app flag and is applied before the layout is inflated.
		if (TaxiApp.oritationPort) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.login);

		initHead();
		sendSmsButton = (Button) findViewById(R.id.login_sendmsg);
		sendSmsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				BehaviorUtil.putAction(Integer.valueOf(16001));
				String mobile = mobileEditText.getText().toString();
				if (!mobile.matches(Util.REGEX_MOBILE)) {
					ToastUtil.show(LoginActivity.this, "请输入正确的手机号码");
				} else {
					// The callback ignores the send result, so the toast and countdown start
					// whatever the server answers.
					utilData.sendMms(mobile, new LoadCallback<Boolean>() {

						public void onStart() {
							
						}

						public void handle(Boolean param) {
							
						}
					});
					ToastUtil.show(self, "正在获取验证码，请注意查收短信");
					startMsgTime();
				}
			}
		});

		mobileEditText = (EditText) findViewById(R.id.login_mobile);
		mobileEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Any edit re-enables the button, and the countdown loop checks that flag each
				// second, so editing the number cancels the running countdown.
				sendSmsButton.setEnabled(true);
			}
		});

		/* 获取手机号码 */
		try {
			// Prefills the number from the SIM. Everything before the first '1' is dropped, e.g.
			// "+8613912345678" becomes "13912345678", and it is used only if it then matches
			// REGEX_MOBILE. Any exception, such as a missing phone permission, leaves the field
			// empty.
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String mobile = tm.getLine1Number();
			if (mobile != null) {
				int index = mobile.indexOf("1");
				if (index >= 0) {
					mobile = mobile.substring(index);
					if (mobile.matches(Util.REGEX_MOBILE)) {
						mobileEditText.setText(mobile);
					}
				}
			}
		} catch (Exception e) {
		}

		codeEditText = (EditText) findViewById(R.id.login_code);
		codeEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Every editor action submits the form; Enter only on its key down.
						if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
							submitButton.performClick();
						return true;
					}
				});
		submitButton = (Button) findViewById(R.id.login_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BehaviorUtil.putAction(Integer.valueOf(16002));

				String phone = mobileEditText.getText().toString();
				String code = codeEditText.getText().toString();

				View errorView = null;
				String errorMsg = null;
				boolean validateError = false;
				// Checks run in order: number, then terms checkbox, then non-empty code; only the
				// first failure is reported.
				if (!phone.matches(Util.REGEX_MOBILE)) {
					errorView = mobileEditText;
					errorMsg = "请输入正确的手机号码";
					ToastUtil.show(self, errorMsg);

				} else if (!tiankuan_cb.isChecked()) {
					ToastUtil.show(self, "请勾选服务条款");
				} else if (TextUtils.isEmpty(code)) {
					codeEditText.setText("");
					codeEditText.selectAll();
					codeEditText.requestFocus();
					codeEditText.startAnimation(AnimationUtils.loadAnimation(
							self, R.anim.shake));
					ToastUtil.show(self, "请输入正确的验证码");
				} else if (validateError) {
					submitButton.setEnabled(true);
					ToastUtil.show(self, errorMsg);
					errorView.requestFocus();
					errorView.startAnimation(AnimationUtils.loadAnimation(self,
							R.anim.shake));
					if (errorView instanceof EditText) {
						((EditText) errorView).selectAll();
					}
				} else {
					// Reached only when all checks pass; the request re-reads both fields itself.
					executeRegRequest();
				}
			}
		});

		// Looked up after the submit listener is attached, which works because it is only read
		// when a click happens.
		tiankuan_cb = (CheckBox) findViewById(R.id.tiaokuan);
		findViewById(R.id.tiaokuan_lable).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(self, WebActivity.class);
						intent.putExtra("url",
								"file:///android_asset/web/tiaokuan_shanxi.html");
						intent.putExtra("title", "黔出行服务条款");
						startActivity(intent);
					}
				});
	}

	private void executeRegRequest() {

		String __id = mobileEditText.getText().toString();
		String __code = codeEditText.getText().toString();

		// Must run before send, because onStart calls progressDialog.show() on the dialog created
		// here.
		loadingViewDialog("请稍后", "检查用户中...");

		try {
			JSONObject param = new JSONObject();
			param.put("action", "userAction");
			param.put("method", "regTaxi");
			param.put("id", __id);
			param.put("code", __code);

			// the verification code is not written to the log
			Log.i(TAG, "executeRegRequest:req->" + param.optString("method"));
			// The mobile number, parsed as a long, is passed as the first argument to send.
			XTCPUtil.send(Long.parseLong(__id), param, new XTCPUtil.XNetCallback() {

				@Override
				public void onStart() {
					progressDialog.show();
				}

				@Override
				public void onSuc(String result) {
					// the response carries the session token, so its content is not logged
					Log.i(TAG, "executeRegRequest:res received");

					TaxiBean param = null;

					try {
						JSONObject jo = new JSONObject(result);

						// Read before the "taxi" field. If this key is missing, the exception
						// skips the bean parse, param stays null, and saveUser shows the previous
						// errormsg.
						errormsg = jo.getString("errormsg");
						param = (TaxiBean) TGson.getObject(jo.get("taxi")
								.toString(), TaxiBean.class);
						// proto: {token:token,taxi:TaxiBean}
						// 检查有没传 token
						if (jo.has("token")) {
							// The token is kept in both the session and TaxiApp so either can
							// supply it later.
							session.set("_token", jo.get("token").toString());
							mApp.setToken(jo.get("token").toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Called even after a parse failure; a null bean is the error path.
					saveUser(param);
				}

				@Override
				public void onComplete() {
					// Runs after success or error, re-enabling submit and dismissing the
					// non-cancelable dialog.
					submitButton.setEnabled(true);
					progressDialog.cancel();
				}

				@Override
				public void error(Throwable e, int errorcode) {
					// Messages from ETException are shown as they are; any other failure gets a
					// generic network message.
					if (e instanceof ETException) {
						ToastUtil.show(self, e.getMessage());
					} else {
						ToastUtil.show(self, "网络连接失败,请稍后重新获取验证码");
					}
				}
			});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 保存用户
	 */
	public void saveUser(TaxiBean getUser) {
		// 登录 ok 不为空。说明用户存在
		if (getUser == null) {
			ToastUtil.show(self, errormsg);
		} else {
			session.set("_TAXI_ID", String.valueOf(getUser.getId()));
			// Stores the same id value as _TAXI_ID.
			session.set("_TAXI_PHONE", getUser.getId() + "");
			session.set("_TAXI_NAME", getUser.getDriverName());
			session.set("_TAXI_NUMBER", getUser.getTaxiNumber());
			session.set("_TAXI_DRIVINGPERMIT", getUser.getDrivingPermit());
			session.set("_CITY_ID", getUser.getCityId());
			session.set("_CITY_NAME", getUser.getCityName());
			session.set("_TAXI_COMPANY", getUser.getTaxiCompany());
			session.set("_TAXI_COMPANYID", getUser.getCompanyId());
			session.set("_CAR_COLOR", getUser.getCarColor());
			session.set("_AVATAR", getUser.getAvatarUrl());
			session.set("_sjlx", getUser.getSjlx());
			session.set("_cxmc", getUser.getCxmc());
			session.set("_cjb", getUser.getCjb());// 车级别
			// Document photo fields joined by commas; see getZjz.
			session.set("_zjz", getZjz(getUser));
			session.set("navigation", "true");
			TaxiApp.getInstance().setId(getUser.getId());
			TaxiState.Driver.id = getUser.getId();
			try {
				// A non-numeric level leaves the previous carType in place.
				TaxiState.Driver.carType = Integer.parseInt(getUser.getCjb());
			} catch (Exception e) {

			}

			// if 司机资料 not 完善
			if (TextUtils.isEmpty(getUser.getDriverName())) {
				startActivity(new Intent(this, CompleteUsersInfoActivity.class));
				finish();
			} else {
				// 防止 首页后台
				if (DriverHomeActivity.self != null) {
					DriverHomeActivity.self.finish();
				}
				try {
					// If the city id is not numeric, the exception also skips the cityName update,
					// so both keep their earlier values.
					TaxiState.Driver.cityId = Integer
							.parseInt(getUser.getCityId());
					TaxiState.Driver.cityName = getUser.getCityName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// MainService receives the driver id and the city id parsed just above.
				Intent in = new Intent(this, MainService.class);
				in.putExtra("id", TaxiState.Driver.id);
				in.putExtra("cityId", TaxiState.Driver.cityId);
				startService(in);

				// 重置计时器 待上班
				LocalPreference.getInstance(self).setLong(
						"totalSecond", 0L);

				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private String getZjz(TaxiBean taxi) {
		// The first four parts are always present, giving "a,b,c,d"; the fifth is appended only
		// when non-empty, giving "a,b,c,d,e".
		String result = Util.getString(taxi.getSfzzp()) + ","
				+ Util.getString(taxi.getScsfzzp()) + ","
				+ Util.getString(taxi.getJszzp()) + ","
				+ Util.getString(taxi.getXxzzp());
		if (!TextUtils.isEmpty(taxi.getYyzzp())) {
			result += ("," + taxi.getYyzzp());
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Closed and nulled once, so a repeated onDestroy does nothing.
		if (session != null) {
			session.close();
			session = null;
		}
		super.onDestroy();
	}

	protected void showIpConfirm() {
		self.startActivity(new Intent(self,
				cn.com.valmevo.qcxtaxisj.ConfigActivity.class));
	}

	public void onClickRegister(View v) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, REQUEST_CODE_REGISTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the register result is handled; a successful registration just prompts the user to
		// sign in.
		switch (requestCode) {
		case REQUEST_CODE_REGISTER:
			if (resultCode == RESULT_OK) {
				ToastUtil.show(this, "注册成功，请登录");
			}
			break;

		default:
			break;
		}
	}

	private void startMsgTime() {
		sendSmsButton.setEnabled(false);
		smsTimer = new AsyncTask<Object, Integer, Object>() {

			protected final void onProgressUpdate(Integer... values) {
				// The enabled state means the countdown was cancelled, so the default label is
				// shown instead of seconds.
				if (sendSmsButton.isEnabled()) {
					sendSmsButton.setText("获取验证码");
				} else {
					sendSmsButton.setText("重发 (" + values[0] + "s)");
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				sendSmsButton.setEnabled(true);
				sendSmsButton.setText("重新获取");
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Publishes 90 down to 0 once per second, e.g. "重发 (90s)" … "重发 (0s)", unless
					// an edit enables the button first; onPostExecute then resets the label.
					for (int s = 90; s >= 0; s--) {
						if (sendSmsButton.isEnabled()) {
							break;
						}
						publishProgress(s);
						SystemClock.sleep(1000);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		// The thread pool executor lets the countdown run alongside other AsyncTasks rather than
		// waiting in the serial queue.
		smsTimer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle(getString(R.string.login));
	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();
	}

	private void loadingViewDialog(String title, String msg) {

		// A new dialog is built on every submit; it cannot be cancelled by the user and is
		// dismissed only in onComplete.
		progressDialog = new ProgressDialog(self);
		progressDialog.setTitle("提示框");// 设置标题
		progressDialog.setMessage("检查用户中...");// 设置提示的内容
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}
}
