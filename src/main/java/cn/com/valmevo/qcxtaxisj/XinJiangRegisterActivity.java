/*
 * Runs the driver sign-up screen, which collects city, phone, plate, permit, company, name and an
 * SMS check code, then submits them through UtilData.regist. The city comes from one of three
 * sources, all routed through setCity: the JSON prefill file, a single Baidu location fix, or a
 * broadcast sent after the user picks a city. A six-digit-style check code is kept in the code
 * field and compared with what the user types, so sending and checking share that field. Draft
 * field values are saved to the session on stop and removed on destroy.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valmevo.qcxtaxisj.activity.WelcomeActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.common.CitySelectActivity;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.custom.ETEditText;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.util.MapUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Receives the one-shot location result itself as a BDLocationListener, so initLocation registers
 * this activity with the LocationClient.
 */
public class XinJiangRegisterActivity extends BaseActivity implements BDLocationListener {

	private SessionAdapter session;

	private HeadView headView;
	private ETEditText permitEditText;
	private ETEditText licenceEditText;
	private ETEditText mobileEditText;
	private ETEditText nameEditText;
	private ETEditText codeEditText;
	private ETEditText companyEditText;
	private Button sendSmsButton;
	private TextView submitButton;

	private TextView tvLogin;

	private View cityButton;
	private TextView cityNameTextView;

	/**
	 * cityName and cityId always change together through setCity; an id of "-1" means no usable
	 * city has been chosen.
	 */
	private String cityName;
	private String cityId;
	private XinJiangRegisterActivity self = this;
	/**
	 * Holds the last generated check code; starts empty, so registe rejects any submit until a
	 * code is generated or prefilled.
	 */
	private String code = "";
	private CitySwitchReceiver citySwitchReceiver;
	final String DEFAULT_CITY_LABLE1 = "定位中...";
	final String DEFAULT_CITY_LABLE2 = "定位失败，请选择";
	UtilData utilData;
	final String tuFile = "system_driver";
	/**
	 * Stays null when readFile succeeds, which is why onDestroy checks it before stopping.
	 */
	private LocationClient locationClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionAdapter(self);
		utilData = new UtilData();
		setContentView(R.layout.xinjiang_register);
		initHead();
		this.mobileEditText = (ETEditText) findViewById(R.id.register_mobile);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String mobile = tm.getLine1Number();
		if (mobile != null) {
			// Drops anything before the first '1', so "+8613812345678" becomes "13812345678"; the
			// result is shown only if it matches REGEX_MOBILE.
			int index = mobile.indexOf("1");
			if (index >= 0) {
				mobile = mobile.substring(index);
				if (mobile.matches(Util.REGEX_MOBILE))
					mobileEditText.setText(mobile);
			}
		}

		this.licenceEditText = (ETEditText) findViewById(R.id.register_licence);
		this.companyEditText = (ETEditText) findViewById(R.id.register_company);
		this.nameEditText = (ETEditText) findViewById(R.id.register_name);
		this.permitEditText = (ETEditText) findViewById(R.id.register_permit);

		tvLogin = (TextView) findViewById(R.id.go_login);

		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The login screen is started for a result, but onActivityResult is empty, so
				// whatever it returns is ignored here.
				startActivityForResult(new Intent(self, XinJiangLoginActivity.class), 0);
			}
		});
		this.cityNameTextView = (TextView) findViewById(R.id.register_city_name);
		cityNameTextView.setFocusable(true);
		cityNameTextView.setFocusableInTouchMode(true);
		// The placeholder label with id "-1" is rejected by registe until a real city arrives.
		setCity(DEFAULT_CITY_LABLE1, "-1");
		((ETEditText) this.licenceEditText).setText(session.getCarLicense(cityName));

		this.cityButton = findViewById(R.id.register_city);
		cityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, CitySelectActivity.class);
				// The picker is not started for a result; its choice comes back as a broadcast
				// handled by CitySwitchReceiver.
				startActivity(intent);
			}
		});
		this.sendSmsButton = (Button) findViewById(R.id.register_sendmsg);
		this.sendSmsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				String mobile = mobileEditText.getText().toString();
				if (!mobile.matches(Util.REGEX_MOBILE))
					ToastUtil.show(XinJiangRegisterActivity.this, "请输入正确的手机号码");
				else {
					// A new code replaces the previous one on each request, so only the most
					// recently sent code is accepted.
					code = Util.genericCheckCode(mobile);
					String content = getString(R.string.app_name) + "注册验证码：" + code + " （此验证码单次有效）";
					// The phone-side send is skipped in the dev config, while sendMms with its
					// empty callback runs in every config.
					if (!Config.isDev()) {
						utilData.sendMmsFromPhone(mobile, content);
					}

					utilData.sendMms(mobile, new LoadCallback<Boolean>() {
						public void onStart() {
						};

						public void handle(Boolean param) {
						};

					});
					ToastUtil.show(self, "正在获取验证码，请注意查收短信");
					// The button stays disabled until the countdown task finishes, which blocks
					// repeat requests.
					sendSmsButton.setEnabled(false);
					sendSmsButton.setBackgroundResource(R.mipmap.icon013);
					// 60-second countdown before the code can be requested again
					new AsyncTask<Object, Integer, Object>() {
						protected void onProgressUpdate(Integer... values) {
							sendSmsButton.setText("重发 (" + values[0] + "s)");
						}

						protected void onPostExecute(Object result) {
							sendSmsButton.setEnabled(true);
							sendSmsButton.setText("重新获取");
							sendSmsButton.setBackgroundResource(R.mipmap.icon011);
						}

						@Override
						protected Object doInBackground(Object... params) {
							// Counts from 60 down to 0, publishing 61 values about one second
							// apart; if sleeping throws, the loop stops early and onPostExecute
							// still re-enables the button.
							int i = 60;
							while (i >= 0) {
								try {
									publishProgress(i);
									Thread.sleep(1000);
								} catch (Throwable e) {
									e.printStackTrace();
									break;
								}
								i--;
							}
							return null;
						}
					}.execute();
				}
			}
		});
		this.codeEditText = (ETEditText) findViewById(R.id.register_code);

		this.codeEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from an IME action; otherwise only ACTION_DOWN submits, so
				// the matching key-up does not register twice.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					registe();
				return true;
			}
		});
		this.submitButton = (TextView) findViewById(R.id.register_submit);
		this.submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registe();
			}
		});
		registReceiver();

		// Location is requested only when the prefill file was missing or could not be applied.
		if (!readFile()) {
			initLocation();
		}

	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle(getString(R.string.regist));
		headView.getLeftBut().setVisibility(View.GONE);
		// The long-press shortcut to the server config screen exists only in dev and test configs.
		if (Config.isDev() || Config.isTest()) {
			headView.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					showIpConfirm();
					return true;
				}
			});
		}
	}

	private void setCity(String cityName, String cityId) {
		this.cityName = cityName;
		this.cityId = cityId;
		cityNameTextView.setText(cityName);
		// Each city change overwrites the plate field with the session's value for that city name,
		// discarding anything typed.
		licenceEditText.setInitValue(session.getCarLicense(cityName));
		licenceEditText.setText(session.getCarLicense(cityName));
	}

	// Prefills the form from a JSON file on external storage, if present
	private boolean readFile() {
		InputStream is = null;
		File file = null;
		try {
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + tuFile);
			if (!file.exists())
				return false;
			is = new FileInputStream(file);
			int readSize = 512;
			byte[] bt = new byte[readSize];
			int ct = 0;
			StringBuilder sb = new StringBuilder();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads the whole file in 512-byte chunks before decoding it as UTF-8.
			while (true) {
				ct = is.read(bt);
				if (ct == -1)
					break;
				bos.write(bt, 0, ct);
			}
			sb.append(new String(bos.toByteArray(), "utf-8"));
			JsonObject json = new JsonParser().parse(sb.toString()).getAsJsonObject();
			// Gson returns null for a missing key, so the following getAsString throws and the
			// method returns false; fields set before that key stay filled.
			setCity(json.get("cityName").getAsString(), json.get("cityId").getAsString());
			mobileEditText.setText(json.get("mobile").getAsString());
			licenceEditText.setText(json.get("licence").getAsString());
			permitEditText.setText(json.get("permit").getAsString());
			companyEditText.setText(json.get("company").getAsString());
			nameEditText.setText(json.get("name").getAsString());

			// The code is derived from the prefilled mobile and written into the code box, so
			// registe's code check passes without an SMS.
			code = Util.genericCheckCode(json.get("mobile").getAsString());
			codeEditText.setText(code);
			return true;
		} catch (Throwable tr) {
			tr.printStackTrace();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void registReceiver() {
		citySwitchReceiver = new CitySwitchReceiver();
		IntentFilter intentFilter = new IntentFilter("cn.com.valmevo.qcxtaxisj.cityswitch");
		registerReceiver(citySwitchReceiver, intentFilter);
	}

	private void initLocation() {
		locationClient = new LocationClient(self);
		locationClient.registerLocationListener(self);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 0, together with the stop in onReceiveLocation, means only one fix is
		// used.
		option.setScanSpan(0);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	protected void onStop() {
		super.onStop();
		// These drafts live only while the activity exists, since onDestroy deletes the same keys.
		session.set("reg_code", "" + code);
		session.set("reg_mobile", mobileEditText.getText().toString());
		session.set("reg_name", nameEditText.getText().toString());
		session.set("reg_licence", licenceEditText.getText().toString());
		session.set("reg_company", companyEditText.getText().toString());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Session values are restored only where the field text is null, so existing text is never
		// overwritten.
		if (mobileEditText.getText() == null) {
			mobileEditText.setText(session.get("reg_mobile"));
		}
		if (nameEditText.getText() == null) {
			nameEditText.setText(session.get("reg_name"));
		}
		if (licenceEditText.getText() == null) {
			licenceEditText.setText(session.get("reg_licence"));
		}
		if (companyEditText.getText() == null) {
			companyEditText.setText(session.get("reg_company"));
		}
	}

	protected void registe() {
		final String phone = this.mobileEditText.getText().toString();
		final String name = this.nameEditText.getText().toString();
		final String drivingPermit = this.permitEditText.getText().toString();
		final String taxiNumber = this.licenceEditText.getText().toString();
		final String company = this.companyEditText.getText().toString();
		String _code = this.codeEditText.getText().toString();

		// Submitting is disabled to block double taps; it is re-enabled on validation failure and
		// in the callback's complete().
		submitButton.setEnabled(false);
		View errorView = null;
		String errorMsg = null;
		// Checks run in a fixed order and only the first failure is reported: city, phone, plate,
		// permit, company, name, then code.
		if (TextUtils.isEmpty(cityId) || cityId.equals("-1") || TextUtils.isEmpty(cityName)
				|| cityName.equals(DEFAULT_CITY_LABLE1) || cityName.equals(DEFAULT_CITY_LABLE2)) {
			errorView = this.cityNameTextView;
			errorMsg = "请选择城市";
		} else if (!phone.matches(Util.REGEX_MOBILE)) {
			errorView = this.mobileEditText;
			errorMsg = "请输入正确的手机号码";
		} else if (!taxiNumber.matches(Util.REGEX_TAXI_NUM)) {
			errorView = this.licenceEditText;
			errorMsg = "请输入正确的车牌号码";
		} else if (TextUtils.isEmpty(drivingPermit) || !isLong(drivingPermit)) {
			errorView = this.permitEditText;
			errorMsg = "请输入正确的准驾号";
		} else if (!company.matches(Util.REGEX_COMPANY)) {
			errorView = this.companyEditText;
			errorMsg = "请输入正确的公司名称";
		} else if (name == null || name.equals("")) {
			errorView = this.nameEditText;
			errorMsg = "请输入正确的姓名";
		}
		if (errorView == null) {
			// The typed code must equal the stored code exactly; a wrong entry is cleared before
			// focus moves back to it.
			if (TextUtils.isEmpty(_code) || !code.toString().equals(_code)) {
				this.codeEditText.setText("");
				errorView = this.codeEditText;
				errorMsg = "请输入正确的验证码";
			}
		}
		if (errorView != null) {
			submitButton.setEnabled(true);
			Toast.makeText(self, errorMsg, Toast.LENGTH_SHORT).show();
			errorView.requestFocus();
			// The failing view gets focus and a shake, and text fields have their contents
			// selected for retyping.
			errorView.startAnimation(AnimationUtils.loadAnimation(self, R.anim.shake));
			if (errorView instanceof EditText) {
				((EditText) errorView).selectAll();
			}
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(self);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage("注册中...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		final int carType = 0x01;
		// Only the copy sent to the server is upper-cased with Locale.CHINA, so "ab123" goes out
		// as "AB123" while the session keeps "ab123".
		utilData.regist(Long.valueOf(drivingPermit), cityId, cityName, name, drivingPermit, phone, company,
				taxiNumber.toUpperCase(Locale.CHINA), null, null, 0xFF, carType, new LoadCallback<Long>() {
					public void handle(Long param) {
						// On success, the entered data is stored under permanent session keys, the
						// server id is stored app-wide, and this screen hands over to
						// WelcomeActivity.
						session.set("_TAXI_ID", drivingPermit);
						session.set("_TAXI_PHONE", phone);
						session.set("_TAXI_COMPANY", company);
						session.set("_TAXI_NAME", name);
						session.set("_TAXI_NUMBER", taxiNumber);
						session.set("_TAXI_DRIVINGPERMIT", drivingPermit);
						session.set("_CITY_ID", cityId);
						session.set("_CITY_NAME", cityName);
						Intent intent = new Intent(XinJiangRegisterActivity.this, WelcomeActivity.class);
						startActivity(intent);
						TaxiApp.getInstance().setId(param);
						TaxiState.Driver.id = param;
						XinJiangRegisterActivity.this.finish();
						// Removing the prefill file stops a later launch from filling the form
						// again.
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + tuFile);
						if (file.exists())
							file.delete();
					}

					public void error(Throwable e, int errorcode) {
						// Server-side ETException messages are shown as they are; any other
						// failure gets a generic network message.
						super.error(e, errorcode);
						if (e instanceof ETException) {
							ToastUtil.show(self, e.getMessage());
						} else {
							ToastUtil.show(self, "注册失败，可能是网络问题");
						}
					}

					public void onStart() {
						progressDialog.show();
					};

					@Override
					public void complete() {
						submitButton.setEnabled(true);
						progressDialog.cancel();
					}
				});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen closes only if the user confirms the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Window.confirm(self, "确定要退出注册吗？", new Callback<Object>() {
				@Override
				public void handle(Object param) {
					XinJiangRegisterActivity.this.finish();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the location client, the city receiver and the session, then clears the draft
		// keys written in onStop.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		if (citySwitchReceiver != null) {
			unregisterReceiver(citySwitchReceiver);
			citySwitchReceiver = null;
		}
		if (session != null) {
			session.delete("reg_code");
			session.delete("reg_mobile");
			session.delete("reg_name");
			session.delete("reg_licence");
			session.delete("reg_company");
			session.close();
			session = null;
		}
		super.onDestroy();
	}

	private class CitySwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras arrive as given; a missing one makes cityName or cityId null, which
			// registe then treats as no city.
			setCity(intent.getStringExtra("_CITY_NAME"), intent.getStringExtra("_CITY_ID"));
		}
	}

	public void onReceiveLocation(BDLocation bdLocation) {
		if (bdLocation == null)
			return;
		// Stopping after the first non-null fix makes the lookup happen once per screen.
		locationClient.unRegisterLocationListener(this);
		locationClient.stop();
		// Degrees are scaled to whole microdegrees and truncated, for example 87.6177339 becomes
		// 87617733.
		int longitude = (int) (bdLocation.getLongitude() * 1000000);
		int latitude = (int) (bdLocation.getLatitude() * 1000000);
		MapUtil.GeoPoint point = new MapUtil.GeoPoint(latitude, longitude);
		// The callback expects an Object[] whose index 1 holds the city name.
		MapUtil.getCityByLocation(0, 1L, point,
				new Callback<Object>() {
					@Override
					public void handle(Object obj) {
						boolean flag = false;
						try {
							if (obj == null) {
								flag = true;
							}
							Object[] ret = (Object[]) obj;
							String city = (String) ret[1];
							if (!TextUtils.isEmpty(city)) {
								// The first two characters serve as the short name for the session
								// lookup; a one-character name makes substring throw, which is
								// caught and sent to error.
								String simpleStr = city.substring(0, 2);
								String id = session.getCityIdBySimple(simpleStr);
								if (id != null) {
									setCity(city, id);
								} else {
									flag = true;
								}
							} else {
								flag = true;
							}
							// Every failure path, whether no result, empty name or unknown short
							// name, is raised as an exception so that error() alone resets the
							// city.
							if (flag)
								throw new Exception();
						} catch (Exception ex) {
							error(ex);
						}
					}

					public void error(Throwable err) {
						super.error(err);
						// Falls back to the "select manually" label with id "-1", which forces the
						// user to use the city picker.
						setCity(DEFAULT_CITY_LABLE2, "-1");
					}
				});
	}

	protected void showIpConfirm() {
		self.startActivity(new Intent(self, ConfigActivity.class));
	}

	/**
	 * Accepts any string that Long.parseLong accepts, including a leading minus sign; values
	 * beyond the long range return false.
	 */
	private static boolean isLong(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
