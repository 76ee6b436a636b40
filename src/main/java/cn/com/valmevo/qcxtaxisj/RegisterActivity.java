/*
 * Collects a driver's registration details on one screen, checks them, uploads optional photos,
 * registers the driver, stores the returned id in the session and closes. onCreate wires the views
 * and prefills the phone number from the SIM. It then either restores a saved JSON form from
 * external storage through readFile or starts a one-shot location lookup; that result, like a
 * city-switch broadcast, flows into setCity. The SMS button derives a code from the mobile number,
 * keeps it in the field code and runs a resend countdown, and regist later compares the typed code
 * against it. regist validates the fields in a fixed order and hands off to realRegist, which does
 * the network work on a background thread, while photos arrive through request codes 1 to 4 in
 * onActivityResult.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.common.CitySelectActivity;
import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.custom.AlertDialog;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ImageUtil;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements BDLocationListener {

	private final String TAG = "RegisterActivity";
	/**
	 * MediaStore row created just before the camera starts and passed as its output target; the
	 * camera cases in onActivityResult copy this value and never read the result intent.
	 */
	private Uri tmpPicUri;
	/**
	 * Null until a photo is chosen; realRegist uploads only the non-null ones.
	 */
	private Uri avaterUri, permitUri;
	/**
	 * Filled by realRegist from the "url" field of each upload response; stays null when that
	 * photo was never chosen and is passed to utilData.regist as is.
	 */
	private String avatarUrl, permitUrl;
	private RadioGroup rgCarType;
	private RegisterActivity self = this;
	private EditText mobileEditText,// 手机号
			licenceEditText,// 车牌号
			companyEditText,// 公司
			nameEditText,// 姓名
			permitEditText,// 驾驶证号
			codeEditText;// 验证码
	private TextView submitButton;// 提交
	private ImageView avater, permitPic;// 头像、证件照
	private Button sendSmsButton;// 获取验证码
	private TextView cityNameTextView;// 城市名称
	private View cityButton;// 城市区域
	/**
	 * Empty until the SMS button or readFile sets it. Because regist rejects an empty typed code,
	 * nothing can pass the code check before one of those has run.
	 */
	private String code = "";// 验证码
	private CitySwitchReceiver citySwitchReceiver;
	/**
	 * Both placeholder labels count as "no city" in regist, together with the id "-1".
	 */
	final String DEFAULT_CITY_LABLE1 = "定位中...";
	final String DEFAULT_CITY_LABLE2 = "定位失败，请选择";
	private SessionAdapter session;
	private HeadView headView;
	private String cityId, cityName;
	/**
	 * Defaults to 1 and only changes when the radio group fires a change; the value goes straight
	 * to utilData.regist.
	 */
	private int carType = 1;
	/**
	 * Request codes that onActivityResult uses to tell the four photo sources apart.
	 */
	private final int CAMERA_AVATER_RESULT = 1, CAMERA_PERMIT_RESULT = 2;
	private final int PICKED_AVATER_RESULT = 3, PICKED_PERMIT_RESULT = 4;
	UtilData utilData;
	
	/**
	 * Name of the saved-form JSON file in the root of external storage; readFile loads it and
	 * realRegist deletes it after a successful registration.
	 */
	final String tuFile = "system_driver";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = new SessionAdapter(self);
		utilData = new UtilData();

		if (TaxiApp.oritationPort) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.register);
		initHead();
		rgCarType = (RadioGroup) findViewById(R.id.cartype_radiogroup);
		rgCarType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.cartype_rb_one:
							carType = 1;
							break;
						case R.id.cartype_rb_two:
							carType = 2;
							break;
						case R.id.cartype_rb_three:
							carType = 3;
							break;
						case R.id.cartype_rb_four:
							carType = 4;
							break;
						}
					}
				});
		
		mobileEditText = (EditText) findViewById(R.id.register_mobile);
		// 获取本地手机号码
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String mobile = tm.getLine1Number();
		int index;
		if (mobile != null) {
			index = mobile.indexOf("1");
			if (index >= 0) {
				mobile = mobile.substring(index);
				if (mobile.matches(Util.REGEX_MOBILE)) {
					mobileEditText.setText(mobile); // edittext
				}
			}

		}
		findViewById(R.id.tiaokuan_lable).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(self, WebActivity.class);
						intent.putExtra("url",
								"file:///android_asset/web/tiaokuan_shanxi.html");
						intent.putExtra("title", "货的服务条款");
						startActivity(intent);
					}

				});
		licenceEditText = (EditText) findViewById(R.id.register_licence);
		companyEditText = (EditText) findViewById(R.id.register_company);
		nameEditText = (EditText) findViewById(R.id.register_name);
		permitEditText = (EditText) findViewById(R.id.register_permit);
		// 城市部分
		cityNameTextView = (TextView) findViewById(R.id.register_city_name);
		cityNameTextView.setFocusable(true);
		cityNameTextView.setFocusableInTouchMode(true);
		// licenceEditText must already be found here, because setCity also writes the plate field;
		// the "-1" id keeps regist from accepting this placeholder.
		setCity(DEFAULT_CITY_LABLE1, "-1");// 暂时设置一个标签
		licenceEditText.setText(session.getCarLicense(cityName));
		cityButton = findViewById(R.id.register_city);
		cityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BehaviorUtil.putAction(17002);
				Intent intent = new Intent(self, CitySelectActivity.class);
				startActivity(intent);
			}
		});
		sendSmsButton = (Button) findViewById(R.id.register_sendmsg);
		sendSmsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {

				BehaviorUtil.putAction(17003);
				String mobile = mobileEditText.getText().toString();
				if (!mobile.matches(Util.REGEX_MOBILE)) {
					ToastUtil.show(RegisterActivity.this, "请输入正确的手机号码");
				} else {
					// The generated code is kept in the field so regist can compare against it;
					// the phone-sent SMS is skipped in dev builds, while the utilData.sendMms
					// request is always made and its result ignored.
					code = Util.genericCheckCode(mobile);

					String content = getString(R.string.app_name) + "注册验证码："
							+ code + " （此验证码单次有效）";
					if (!Config.isDev()) {
						utilData.sendMmsFromPhone(mobile, content);
					}
					utilData.sendMms(mobile, new LoadCallback<Boolean>() {

						@Override
						public void handle(Boolean param) {
						}

						@Override
						public void onStart() {

						}

					});

					ToastUtil
							.show(self, "正在获取验证码，请注意查收短信");
					Log.v("MY", "...........");
					// Counts 60 down to 0 with a one-second sleep after each step, so the label
					// shows 61 values over about 61 seconds; an interrupt breaks the loop early,
					// and onPostExecute re-enables the button either way.
					sendSmsButton.setEnabled(false);
					new AsyncTask<Object, Integer, Object>() {

						@Override
						protected void onProgressUpdate(Integer... values) {
							sendSmsButton.setText("重发 (" + values[0] + "s)");
						}

						@Override
						protected void onPostExecute(Object result) {
							sendSmsButton.setEnabled(true);
							sendSmsButton.setText("重新获取");
						}

						@Override
						protected Object doInBackground(Object... params) {
							for (int i = 60; i >= 0; i--) {
								try {
									publishProgress(i);
									Thread.sleep(1000);
								} catch (Throwable e) {
									e.printStackTrace();
									break;
								}
							}
							return null;
						}
					}.execute();
				}
			}
		});
		codeEditText = (EditText) findViewById(R.id.register_code);
		codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A soft-keyboard action can arrive with a null event, so null counts as a
						// press; key events only trigger on ACTION_DOWN so the key-up does not
						// submit twice. Always returns true to consume the action.
						if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
							regist();
						return true;
					}
				});
		submitButton = (TextView) findViewById(R.id.register_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BehaviorUtil.putAction(17004);
				regist();
			}
		});
		avater = (ImageView) findViewById(R.id.avater);
		avater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPicChooseDialog(v);
			}
		});
		permitPic = (ImageView) findViewById(R.id.driver_permit_pic);
		permitPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPicChooseDialog(v);
			}
		});
		registReceiver();
		
		// 读取本地保存的注册信息，没有则定位
		if (!readFile()) {
			initLocation();
		}
	}
	
	/**
	 * The clicked view decides the request code: only the avatar view maps to the avatar codes,
	 * and any other target is treated as the permit photo.
	 */
	protected void showPicChooseDialog(final View target) {

		final CharSequence[] items = { "拍照", "相册" };
		AlertDialog dialog = new AlertDialog.Builder(self).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							BehaviorUtil.putAction(17005);
							try {
								// Tries the external image store first and falls back to internal
								// storage; if both yield null the camera is not started.
								tmpPicUri = getContentResolver().insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new ContentValues());
							} catch (Throwable e) {
								e.printStackTrace();
							}
							if (tmpPicUri == null)
								try {
									tmpPicUri = getContentResolver().insert(
													MediaStore.Images.Media.INTERNAL_CONTENT_URI,
													new ContentValues());
								} catch (Throwable e) {
									e.printStackTrace();
								}
							if (tmpPicUri != null) {
								int cameraType;
								if (target == avater) {
									cameraType = CAMERA_AVATER_RESULT;
								} else {
									cameraType = CAMERA_PERMIT_RESULT;
								}
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT,
										tmpPicUri);
								startActivityForResult(i, cameraType);
							} else {
								ToastUtil.show(self, "不能获取相册路径");
							}
							break;
						case 1:
							BehaviorUtil.putAction(17006);
							int pickedType;
							if (target == avater) {
								pickedType = PICKED_AVATER_RESULT;
							} else {
								pickedType = PICKED_PERMIT_RESULT;
							}
							Uri chooseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							if (chooseUri == null) {
								chooseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
							}
							if (chooseUri != null) {
								Intent choosePictureIntent = new Intent(
										Intent.ACTION_PICK, chooseUri);
								startActivityForResult(choosePictureIntent,
										pickedType);
							} else {
								ToastUtil.show(self, "找不到相册");
							}
							break;
						default:
							break;
						}
					}
				}).create();
		dialog.show();
		Window.makeNotFullScreen(dialog);
	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle(getString(R.string.regist));
		headView.getLeftBut().setVisibility(View.GONE);
		// The long-press shortcut to the configuration screen exists only in dev or test builds.
		if(Config.isDev() || Config.isTest()) {
			headView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showIpConfirm();
					return true;
				}
			});
		}
	}

	/**
	 * Applies the name and id extras of any broadcast with the city-switch action registered in
	 * registReceiver.
	 */
	private class CitySwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			setCity(intent.getStringExtra("_CITY_NAME"),
					intent.getStringExtra("_CITY_ID"));
		}

	}

	/**
	 * Also replaces the plate field with session.getCarLicense(cityName), so a city change
	 * overwrites a typed plate; readFile calls this before setting the saved plate so the saved
	 * value wins.
	 */
	private void setCity(String cityName, String cityId) {
		this.cityName = cityName;
		this.cityId = cityId;
		cityNameTextView.setText(cityName);
		licenceEditText.setText(session.getCarLicense(cityName));
	}
	
	/**
	 * Returns true only when the file exists and all seven keys parse; a missing key or bad JSON
	 * throws, is caught and returns false, leaving any fields already filled in place. The stream
	 * is closed in finally on every path.
	 */
	private boolean readFile() {
		
		InputStream inputStream = null;
		try {
			File fullPath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + tuFile);
			
			if(!fullPath.exists()) {
				return false;
			}
			inputStream = new FileInputStream(fullPath);
			byte[] buffer = new byte[512];
			StringBuilder sb = new StringBuilder();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int n;
			while ((n = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			sb.append(new String(bos.toByteArray(), "utf-8"));
			JsonObject j = new JsonParser().parse(sb.toString())
					.getAsJsonObject();
			setCity(j.get("cityName").getAsString(), j.get("cityId")
					.getAsString());
			mobileEditText.setText(j.get("mobile").getAsString());
			licenceEditText.setText(j.get("licence").getAsString());
			permitEditText.setText(j.get("permit").getAsString());
			companyEditText.setText(j.get("company").getAsString());
			nameEditText.setText(j.get("name").getAsString());
			// The code is derived again from the saved mobile and put in both the field and the
			// input, so the restored form passes regist's code check without a new SMS.
			code = Util.genericCheckCode(j.get("mobile").getAsString());
			codeEditText.setText(code);
			
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}

	private void registReceiver() {

		citySwitchReceiver = new CitySwitchReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"cn.com.valmevo.qcxtaxisj.cityswitch");
		registerReceiver(citySwitchReceiver, intentFilter);

	}
	
	private LocationClient locationClient = null;
	
	/**
	 * This activity is the listener, so onReceiveLocation receives the fix; a scan span of 0 asks
	 * for a single fix, and onReceiveLocation stops the client after the first one anyway.
	 */
	private void initLocation () {
		locationClient = new LocationClient(self);
		// 注册监听函数Register Location Listener
		locationClient.registerLocationListener(self);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); 
		option.setScanSpan(0);
		locationClient.setLocOption(option);
		locationClient.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Draft values are written to the session on every stop and removed again in onDestroy.
		session.set("reg_code", code + "");
		session.set("reg_mobile", mobileEditText.getText().toString());
		session.set("reg_name", nameEditText.getText().toString());
		session.set("reg_licence", licenceEditText.getText().toString());
		session.set("reg_company", companyEditText.getText().toString());
	}

	@Override
    protected void onStart () {
		super.onStart();
		// Each field is restored from the session only when its text is null.
		if(mobileEditText.getText() == null) {
			mobileEditText.setText(session.get("reg_mobile"));
		}
		if(nameEditText.getText() == null) {
			nameEditText.setText(session.get("reg_name"));
		}
		if(licenceEditText.getText() == null) {
			licenceEditText.setText(session.get("reg_licence"));
		}
		if(companyEditText.getText() == null) {
			companyEditText.setText(session.get("reg_company"));
		}
    }
	
	/**
	 * Reads all fields, validates them, and either shakes and focuses the first bad view or passes
	 * everything to realRegist.
	 */
	protected void regist() {
		String phone = mobileEditText.getText().toString();
		String name = nameEditText.getText().toString();
		String drivingPermit = permitEditText.getText().toString();
		String taxiNumber = licenceEditText.getText().toString();
		String company = companyEditText.getText().toString();
		String _code = codeEditText.getText().toString();

		// Disabled at once against double submission; re-enabled below on a validation error,
		// otherwise only by realRegist's finally block.
		submitButton.setEnabled(false);

		View errorView = null;
		String errorMsg = null;
		// Checks run in order and only the first failure is reported, for example a valid phone
		// with an empty name reports the name even if the plate and code are also wrong.
		if (TextUtils.isEmpty(cityId)
				|| cityId.equals("-1")
				|| TextUtils.isEmpty(cityName)
				|| cityName.equals(DEFAULT_CITY_LABLE1)
				|| cityName.equals(DEFAULT_CITY_LABLE2)) {
			errorView = cityNameTextView;
			errorMsg = "请选择城市";
		} else if (!phone.matches(Util.REGEX_MOBILE)) {
			errorView = mobileEditText;
			errorMsg = "请输入正确的手机号码";
		} else if (name == null || name.equals("")) {
			errorView = nameEditText;
			errorMsg = "请输入正确的姓名";
		} else if(!taxiNumber.matches(Util.REGEX_TAXI_NUM)) {
			errorView = licenceEditText;
			errorMsg = "请输入正确的车牌号码";
		} else if(TextUtils.isEmpty(drivingPermit)) {
			errorView = permitEditText;
			errorMsg = "请输入正确的准驾号";
		} else if(!company.matches(Util.REGEX_COMPANY)) {
			errorView = companyEditText;
			errorMsg = "请输入正确的公司名称";
		}else if (TextUtils.isEmpty(_code) || !code.toString().equals(_code)) {
			// A wrong code clears the input so the user retypes it rather than editing it.
			codeEditText.setText("");
			errorView = codeEditText;
			errorMsg = "请输入正确的验证码";
		}else {
			CheckBox cb = (CheckBox) findViewById(R.id.tiaokuan);
			if(! cb.isChecked()) {
				errorView = (View)(findViewById(R.id.tiaokuan));
				errorMsg = "请确认您是否同意服务条款";
			}
		}
		if (errorView != null) {
			submitButton.setEnabled(true);
			ToastUtil.show(self, errorMsg);
			errorView.requestFocus();
			errorView
					.startAnimation(AnimationUtils.loadAnimation(self,
							R.anim.shake));
			if (errorView instanceof EditText)
				((EditText) errorView).selectAll();
		}else {
			// The phone is passed twice, as the Long used for phoneId and as text; the plate is
			// upper-cased with the Chinese locale before sending.
			realRegist(Long.valueOf(phone), cityId, cityName, name,
					drivingPermit, phone, company,
					taxiNumber.toUpperCase(Locale.CHINA), avaterUri, permitUri);
		}
	}
	
	private void realRegist(final Long phoneId, final String cityId,
			final String cityName, final String name,
			final String drivingPermit, final String phone,
			final String company, final String taxiNumber,
			final Uri avaterUri, final Uri permitUri) {
		// The wait dialog is cancelled in the worker's finally block, so it closes on success and
		// failure alike.
		final Dialog progressDialog = Window.wait(self, getString(R.string.dialog_progress));
		
		new Thread() {
			@Override
			public void run() {
				try {
					// The upload URL depends on the chosen city; each upload posts the compressed
					// bytes under a fresh random UUID name, and a failed compress or response
					// aborts everything through ETException before utilData.regist runs.
					String url = UtilData.getPictureUploadUrl(cityId);
					if(avaterUri != null) {
						byte[] bytes = createUpLoadPicBytes(avaterUri);
						if(bytes == null){
							throw new ETException("头像压缩失败,请重新选择头像后重试\r\n");
						}
						//上传头像
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("op", "setObj");
						Result<JSONObject> result = Util.post(url, bytes, UUID.randomUUID().toString());
						if(result.ok()){
							avatarUrl = result.getData().getString("url");
						}else{
							throw new ETException("上传头像失败\r\n" + result.getErrorMsg());
						}
					}
					if(permitUri != null){
						byte[] bytes = createUpLoadPicBytes(permitUri);
						if(bytes == null){
							throw new ETException("证件照压缩失败,请重新选择证件照后重试\r\n");
						}
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("op", "setObj");
						Result<JSONObject> result = Util.post(url, bytes, UUID.randomUUID().toString());
						if(result.ok()){
							permitUrl = result.getData().getString("url");
						}else{
							throw new ETException("上传证件失败\r\n" + result.getErrorMsg());
						}
					}
					
					// Runs only after every chosen photo uploaded; the returned id and the form
					// values are stored under the _TAXI_ and _CITY_ keys, and the avatar key only
					// when a URL exists.
					Long id = utilData.regist(phoneId, cityId, cityName, name, drivingPermit, phone,
							company, taxiNumber, avatarUrl, permitUrl, 255, carType);
					session.set("_TAXI_ID", String.valueOf(id));
					session.set("_TAXI_PHONE", phone);
					session.set("_TAXI_COMPANY", company);
					session.set("_TAXI_NAME", name);
					session.set("_TAXI_NUMBER", taxiNumber);
					session.set("_TAXI_DRIVINGPERMIT", drivingPermit);
					session.set("_CITY_ID", cityId);
					session.set("_CITY_NAME", cityName);
					if(!TextUtils.isEmpty(avatarUrl)){
						session.set("_AVATAR", avatarUrl);
					}
					TaxiApp.getInstance().setId(id);
					TaxiState.Driver.id = id;
					// finish is called before the saved-form file is deleted; the thread keeps
					// running to delete it.
					setResult(Activity.RESULT_OK);
					finish();
					
					// 注册成功后删除本地保存的注册信息
					File fullPath = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/" + tuFile);
					if(fullPath.exists()) {
						fullPath.delete();
					}
					
					return ;
				} catch (final Throwable e) {
					e.printStackTrace();
					
					AsyncUtil.handle(new LoadCallback<Object>() {
						@Override
						public void handle(Object param) {
							if(e instanceof ETException){
								Window.alert(self, e.getMessage());
							}else{
								Window.alert(self, "注册失败，可能是网络问题");
							}
						}
					}, null);
				} finally {
					// This block also runs after the successful return, so the submit button and
					// wait dialog are reset on every outcome.
					AsyncUtil.handle(new LoadCallback<Object>() {
						@Override
						public void handle(Object param) {
							submitButton.setEnabled(true);
							progressDialog.cancel();
						}
					}, null);
				}
			}
		}.start();
	}
	
	protected byte[] createUpLoadPicBytes(Uri picUri){
		// Upload images are requested at most 1024 by 1024; a null result makes realRegist abort
		// with a compression error.
		return ImageUtil.getResizedImageData(1024, 1024, 200 * 1024, 30, picUri, self);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and finishes only on confirm; returning true stops the
		// default back handling, other keys go to the superclass.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Window.confirm(self, "确定要退出注册吗？", new Callback<Object>() {
				public void handle(Object param) {
					finish();
				}
			});
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Stops the location client and unregisters the receiver, then deletes the draft keys
		// saved in onStop before closing the session.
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

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stops after the first non-null fix. Coordinates are scaled by 1e6 into ints, e.g.
		// longitude 108.95 becomes 108950000, which fits because 180e6 is below the int limit.
		if(location!= null){
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
			int lng = (int)(location.getLongitude() * 1e6);
			int lat = (int)(location.getLatitude() * 1e6);
			MapUtil.getCityByLocation(0, 1L, new MapUtil.GeoPoint(lat, lng), new Callback<Object>(){
				@Override
				public void handle(Object param) {
					boolean hasError = false;
					try{
						if(param == null) {
							hasError = true;
						}
						// A null param still reaches this cast and then throws on o[1]; the catch
						// sends it to error like every other failure.
						Object[] o = (Object [])param;
						String retCity = (String)o[1];
						if(!TextUtils.isEmpty(retCity)){
							// The first two characters of the returned city name are the lookup
							// key; a one-character name throws here and also ends in error.
							String simpleStr = retCity.substring(0, 2);
							String tmpCityId = session.getCityIdBySimple(simpleStr);
							if(tmpCityId != null){
								setCity(retCity, tmpCityId);
							}else{
								hasError = true;
							}
						}else{
							hasError = true;
						}
						if(hasError){
							throw new Exception();
						}
					}catch(Exception e){
						error(e);
					}
				}
				
				@Override
				public void error(Throwable e) {
					super.error(e);
					setCity(DEFAULT_CITY_LABLE2, "-1");
				}
			});
		}
	}
	
	protected void showIpConfirm(){
		self.startActivity(new Intent(self, ConfigActivity.class));
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The camera cases take the URI prepared in tmpPicUri, the gallery cases take
	    // data.getData(); cancelled results change nothing.
	    switch (requestCode) {
	        case CAMERA_AVATER_RESULT:
	            if (resultCode == RESULT_OK) {
	            	avaterUri = tmpPicUri;
	            	setImage(avater, avaterUri);
	            }
	            break;
	        case CAMERA_PERMIT_RESULT:
	        	if (resultCode == RESULT_OK) {
	        		permitUri = tmpPicUri;
	        		setImage(permitPic, permitUri);
	        	}
	        	break;
	        case PICKED_AVATER_RESULT:
	            if (resultCode == RESULT_OK) {
	            	avaterUri = data.getData();
	            	setImage(avater, avaterUri);
	            }
	            break;
	        case PICKED_PERMIT_RESULT:
	            if (resultCode == RESULT_OK) {
	            	permitUri = data.getData();
	            	setImage(permitPic, permitUri);
	            }
	            break;
	        default:
	            break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes the image at the view's current width and height; a null bitmap only shows a toast,
	 * and the chosen URI stays set and will still be uploaded.
	 */
	private void setImage(ImageView imageView,Uri imageFile) {
		int width,height;
		width = imageView.getWidth();
		height = imageView.getHeight();
		byte[] bytes = ImageUtil.getResizedImageData(width, height,
				200 * 1024, 30, imageFile, RegisterActivity.this);
		Bitmap bit = ImageUtil.getPicFromBytes(bytes, null);
		if (bit != null) {
			imageView.setImageBitmap(bit);
		} else {
			ToastUtil.show(self, "选择图片失败，可能是图片不存在");
		}
	}
	
	
	public static String getPicPathFromUri(Uri uri,Activity activity) 
    { 
        // Paths starting with "/external" are resolved to a file path through the DATA column of
        // the media query; any other URI path is returned unchanged.
        String value = uri.getPath(); 
        if(value.startsWith("/external"))
        {
        	String[] proj = { MediaStore.Images.Media.DATA };
            @SuppressWarnings("deprecation")
			Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            value = cursor.getString(column_index);
        }
        return value;
    }
}
