/*
 * Collects a driver's registration profile (avatar, city, company, name, plate, car colour,
 * vehicle level and model, and document photos), validates it and submits it to the server over
 * XTCPUtil. Fields are prefilled from SessionAdapter keys such as _TAXI_NAME and _zjz and written
 * back under the same keys after a successful submit. Two tabs (what 1 with car level 1, what 2
 * with levels 2 to 4) change which fields and how many photo slots apply. Submitting runs a fixed
 * chain: confirm dialog, validation, avatar compress and upload, document compress and upload,
 * then the JSON request.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.adapter.CompleteUserInfoImgAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.CarCxBean;
import cn.com.valmevo.qcxtaxisj.bean.CompanyBean;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.dialog.ListSelectDialog;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.order.activity.CityActivity;
import cn.com.valmevo.qcxtaxisj.order.activity.CompanySelectActivity;
import cn.com.valmevo.qcxtaxisj.util.BDLocationServer;
import cn.com.valmevo.qcxtaxisj.util.FileUploadUtils;
import cn.com.valmevo.qcxtaxisj.util.ImageDeal;
import cn.com.valmevo.qcxtaxisj.util.MutilFileUPload;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.UiTool;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;

import com.baidu.location.BDLocation;
import com.xc.lib.dialog.ActionSheet;
import com.xc.lib.imageloader.ImageLoader;
import com.xc.lib.layout.LayoutUtils;
import com.xc.lib.utils.ImageSelect;
import com.xc.lib.utils.Utils;
import com.xc.lib.xutils.exception.HttpException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteUserInfoActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, ActionSheet.OnitemclickListener,
		ListSelectDialog.SelectListener, BDLocationServer.LocReceive {
	private static final String TAG = "CompleteUserInfoActivity";
	private CompleteUserInfoImgAdapter adapter;
	private ActionSheet actionsheet;
	/**
	 * Index of the grid slot a picked or captured document photo is stored into; set from the
	 * tapped grid position.
	 */
	private int pic_type = 0;
	private ImageSelect select;
	/**
	 * Document photo paths or URLs in PIC_TAGS order; submit reads indexes 0 to 3, plus 4 for the
	 * taxi tab.
	 */
	private List<String> zhengjian_pics;
	private SessionAdapter sesson;
	private CitySelectCompleteReceiver receiver;
	private ImageView head;
	private ImageLoader loader;
	private TextView taxiName, taxiNumber, taxiLv, carType, selectCity, selectCompany,carColor;
	public static final int REQUEST_TAKE_PHOTO = 11;
	public static final int REQUEST_TAKE_PHOTO_HEAD = 13;
	public static final int REQUEST_SELECT_PHOTO = 10;
	public static final int REQUEST_SELECT_COMPANY = 19;
	public static final int PHOTO_CROP = 14;
	public static final int REQUEST_SELECT_PHOTO_HEAD = 12;
	private String headPath;
	/**
	 * Server URL of the avatar, set only after the avatar upload succeeds and sent as avatarImage.
	 */
	private String headPath_url;
	/**
	 * Currently shown tab: 1 for the taxi tab, 2 for the tab with car level and model selectors.
	 */
	private int what = 1;
	/**
	 * Tab chosen from the saved car level at load; switching back to it reloads saved values
	 * instead of clearing them.
	 */
	private int initWhat = 1;
	public static final int NUMBER_CHUZU = 5;
	public static final int NUMBER_ZHUANCHE = 4;
	/**
	 * Upload tags; their order fixes the order sortForEntity returns, which submit maps to sfzzp,
	 * scsfzzp, jszzp, xxzzp and yyzzp.
	 */
	public String PIC_TAGS[] = { "身份证", "手持身份证", "驾驶证", "行驶证", "运营证" };
	/**
	 * Plate rule: one CJK character, one Latin letter, then exactly five letters or digits, seven
	 * characters in total.
	 */
	private String car_regx = "^[\\u4E00-\\u9FA5][a-zA-Z][\\da-zA-Z]{5}$";
	/**
	 * Vehicle level: 1 on the taxi tab, 2 to 4 from the level dialog (tag 0 to 2 plus 2).
	 */
	private int carLv = 1;
	private ListSelectDialog dialog;
	/**
	 * Index of the chosen entry in cxList, used to preselect the model dialog; reset to 0 whenever
	 * a new model list arrives.
	 */
	private int carTypeName = 0;
	private TextView alertView;
	private String ALERT_MSG_CZ = "请上传:身份证照片、手持身份证照片、驾驶证照片、运营证照片、行驶证照片";
	private String ALERT_MSG_ZC = "请上传:身份证照片、手持身份证照片、驾驶证照片、行驶证照片";
	private String alertMsg="";
	Pattern CARNUMBERPATTERN = Pattern.compile(car_regx);

	/**
	 * 1 when the action sheet was opened for the avatar, 2 when opened for a document slot; picks
	 * the request code for the album or camera.
	 */
	public int itag = 0;
	private File rootFile;
	private File outFile;
	private GridView gridview;
	private View carTypeLayout;
	private View taxiLvLayout;
	private View chuzhuche;
	private View zhuanche;
	private CompanyBean company;
	/**
	 * Handler created on the main thread during construction, so showMsg can raise toasts from
	 * upload callbacks through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				ToastUtil.show(CompleteUserInfoActivity.this, msg.obj.toString());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_userinfo);
		// Image cache for displaying the avatar lives under the app's SD card download directory.
		loader = new ImageLoader(TaxiApp.getMSdcarDownloadDir() + "cache");

		// Photo directory must exist before camera captures and crops write outFile into it.
		rootFile = new File(TaxiApp.getmPhotoDir());
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		dialog = ListSelectDialog.newInstance(self);
		dialog.setSelectListener(this);
		// initViews must run before register and location so the text views exist when a city
		// broadcast or location fix arrives.
		initViews();
		register();
		// Location fix arrives later in onReceiveLocation, which may fill the city if none is
		// saved.
		BDLocationServer.getInstance(self).setReceiveListenern(this);
		BDLocationServer.getInstance(self).requestLocation();
	}

	private void initViews() {
		chuzhuche = findViewById(R.id.register_chuzuche);
		zhuanche = findViewById(R.id.register_zhuanche);
		head = (ImageView) findViewById(R.id.imagehead);
		taxiName = (TextView) findViewById(R.id.taxi_name);
		// Applies the app's shared input filter to the driver name field.
		UiTool.addFilter(taxiName, UiTool.tempFilter);
		taxiNumber = (TextView) findViewById(R.id.car_number);
		taxiLv = (TextView) findViewById(R.id.car_lv);
		taxiLvLayout = findViewById(R.id.car_lv_layout);
		alertView = (TextView) findViewById(R.id.alertMsg);
		carType = (TextView) findViewById(R.id.car_type);
		carTypeLayout = findViewById(R.id.car_type_layout);
		selectCity = (TextView) findViewById(R.id.city_select);
		selectCompany = (TextView) findViewById(R.id.info_company);
		carColor=(TextView) findViewById(R.id.car_color);
		gridview = (GridView) findViewById(R.id.noscollGridview);
		adapter = new CompleteUserInfoImgAdapter(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		actionsheet = new ActionSheet(this, R.style.ActionSheet, 0);
		actionsheet.setData(new String[] { "从相册中选择", "拍照" }, "取消");
		actionsheet.setOnItemclickListener(this);
		taxiLvLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		head.setOnClickListener(this);

		// Prefills fields from the session and selects the starting tab; this also creates sesson,
		// which the following session reads rely on.
		setLocValue(true);

		headPath = sesson.get("_AVATAR");

		// Saved document photos are one comma-joined string, the format getPics writes.
		String pics = sesson.get("_zjz");
		if (!TextUtils.isEmpty(pics)) {
			zhengjian_pics = new ArrayList<String>();
			zhengjian_pics.addAll(Arrays.asList(pics.split(",")));
			adapter.setDatas(zhengjian_pics);
			adapter.notifyDataSetChanged();
		}
		if (!TextUtils.isEmpty(headPath)) {
			loader.displayImage(headPath, head, R.mipmap.upload_head_default);
		}

		selectCity.setOnClickListener(this);
		selectCompany.setOnClickListener(this);
		carColor.setOnClickListener(this);
		chuzhuche.setOnClickListener(this);
		zhuanche.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.guize).setOnClickListener(this);

	}

	/**
	 * Chooses the confirm text and whether the company can be changed from
	 * TaxiState.Driver.blackState: 1, 2 or 3 enable it, 0 disables it, any other value enables it
	 * and keeps the previous alertMsg.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(TaxiState.Driver.blackState==1||TaxiState.Driver.blackState==2||TaxiState.Driver.blackState==3){
			alertMsg = getResources().getString(R.string.pi_firstSumbitAlertMsg);
			if(selectCompany!=null){
				selectCompany.setEnabled(true);
			}
		}else if(TaxiState.Driver.blackState == 0){
			alertMsg = getResources().getString(R.string.pi_normalAlertMsg);
			if(selectCompany!=null){
				selectCompany.setEnabled(false);
			}
		}else{
			if(selectCompany!=null){
				selectCompany.setEnabled(true);
			}
		}
	}
	
	/**
	 * Restores saved session values when the user returns to the tab they loaded with, without
	 * resetting the tab itself.
	 */
	private void resaveDb() {
		setLocValue(false);
		headPath = sesson.get("_AVATAR");

		String pics = sesson.get("_zjz");
		if (!TextUtils.isEmpty(pics)) {
			zhengjian_pics = new ArrayList<String>();
			zhengjian_pics.addAll(Arrays.asList(pics.split(",")));
			adapter.setDatas(zhengjian_pics);
			adapter.notifyDataSetChanged();
		}
		if (!TextUtils.isEmpty(headPath)) {
			loader.displayImage(headPath, head, R.mipmap.upload_head_default);
		}
	}

	private String cityId = "0";
	private String cityName = "";

	/**
	 * Reads saved profile values into the views; init true also selects the tab, false leaves the
	 * tab as is.
	 */
	private void setLocValue(boolean init) {
		if (sesson == null) {
			sesson = new SessionAdapter(this);
		}
		String cjb = sesson.get("_cjb");
		String carNumber = sesson.get("_TAXI_NUMBER");
		String driverName = sesson.get("_TAXI_NAME");
		String car_color = sesson.get("_CAR_COLOR");
		String companyName = sesson.get("_TAXI_COMPANY");
		String companyId = sesson.get("_TAXI_COMPANYID");
		// cityId is forced back to "0" below when no city name is saved, so an id without a name
		// is discarded.
		cityId = sesson.get("_CITY_ID");
		cityName = sesson.get("_CITY_NAME");
		if (!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(companyId)) {
			company = new CompanyBean();
			company.setId(companyId);
			company.setName(companyName);
			selectCompany.setText(companyName);
		}
		if (!TextUtils.isEmpty(car_color)) {
			carColor.setText(car_color);
		}
		if (!TextUtils.isEmpty(cityName)) {
			selectCity.setText(cityName);
		} else {
			cityId = "0";
		}

		String _cCx = sesson.get("_cxmc");

		// Saved level defaults to 1 (taxi) when _cjb is missing or not a number.
		int carType = 1;
		try {
			carType = Integer.parseInt(cjb);
		} catch (Exception e) {

		}

		taxiName.setText(getValue(driverName));
		// An empty saved plate is prefilled with a fixed two-character prefix so the user types
		// only the rest.
		if (TextUtils.isEmpty(carNumber)) {
			taxiNumber.setText("贵A");
		} else {
			taxiNumber.setText(getValue(carNumber));
		}

		carLv = carType;
		taxiLv.setText(getCarNameForInt(carLv));

		if (_cCx != null)
			this.carType.setText(_cCx);
		// Levels above 1 belong to tab 2 and also need the model list fetched; isSetValue false
		// keeps the saved model name shown.
		if (carType > 1) {
			if (init) {
				initWhat = 2;
				setTab(initWhat, false);
			}
			try {
				getCarCx(carLv, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			if (init) {
				initWhat = 1;
				setTab(initWhat, false);
			}
		}

	}

	/**
	 * Adjusts fields for a tab; isChange true means the user actually switched tabs, which then
	 * either restores saved data or clears the form.
	 */
	private void onChange(int what, boolean isChange) {
		if (what == 1) {
			taxiLvLayout.setVisibility(View.GONE);
			carTypeLayout.setVisibility(View.GONE);
			// Taxi tab always submits level 1 and an empty model.
			carLv = 1;
			carType.setText(""); // 出租车 重置成空

			taxiLv.setText("");
		} else if (what == 2) {
			taxiLvLayout.setVisibility(View.VISIBLE);
			carTypeLayout.setVisibility(View.VISIBLE);

			// Tab 2 needs four documents, so a fifth filled slot is dropped when all five are
			// present.
			if (adapter.getRealCount() == NUMBER_CHUZU) {
				adapter.removeLast();
				adapter.notifyDataSetChanged();
			}

		}

		if (isChange) {
			if (initWhat == what) {
				resaveDb();
			} else {
				resave();
			}
		}
	}

	private boolean checkCarNo(String number) {
		return CARNUMBERPATTERN.matcher(number).matches();
	}

	/**
	 * Checks fields in a fixed order and toasts only the first problem; tab 2 also requires level
	 * and model. Returns true only if every check passed.
	 */
	private boolean checkValue() {
		boolean valid = false;
		// Colour may hold only Latin letters or CJK characters, e.g. a single CJK colour word
		// passes but the same word followed by "1" fails.
		String reg = "^[A-Za-z\u4e00-\u9fa5]+$";
		String s = carColor.getText().toString().trim();
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(s);
		
		if (TextUtils.isEmpty(headPath)) {
			ToastUtil.show(self, "请选择头像");
		} else if (TextUtils.isEmpty(selectCity.getText().toString().trim())) {
			ToastUtil.show(self, "请选择城市");
		} else if (TextUtils.isEmpty(selectCompany.getText().toString().trim())) {
			ToastUtil.show(self, "请选择公司");
		} else if (TextUtils.isEmpty(taxiName.getText().toString().trim())) {
			ToastUtil.show(self, "请填写司机姓名");
		} else if (!checkCarNo(taxiNumber.getText().toString().trim())) {
			ToastUtil.show(self, "请填写正确的车牌号");
		} else if (TextUtils.isEmpty(carColor.getText().toString().trim()) || !m.matches()) {
			ToastUtil.show(self, "请填写车身颜色");
		} else if (!TextUtils.isEmpty(adapter.checkPic())) {
			ToastUtil.show(self, "请添加" + adapter.checkPic() + "照片");
		} else {
			if (what == 2) {
				if (TextUtils.isEmpty(taxiLv.getText().toString().trim())) {
					ToastUtil.show(self, "请选择车级别");
				} else if (TextUtils.isEmpty(carType.getText().toString().trim())) {
					ToastUtil.show(self, "请选择车型");
				} else {
					valid = true;
				}
			} else {
				valid = true;
			}

		}

		return valid;
	}

	/**
	 * Builds and sends the perfectInformation request; must run after both uploads so headPath_url
	 * and zhengjian_pics hold server values.
	 */
	private void submit() throws JSONException {
		// Plate is upper-cased before sending and saving, so a lowercase letter entered by the
		// user is stored upper-case.
		final String carNumber =taxiNumber.getText().toString().trim().toUpperCase();
		final String name = taxiName.getText().toString().trim();
		final int taxiLv = carLv;
		final String cCx = carType.getText().toString();
		String color=carColor.getText().toString();
		
		JSONObject jo = new JSONObject();
		jo.put("action", "userAction");
		jo.put("method", "perfectInformation");
		jo.put("id", TaxiState.Driver.id);
		jo.put("cityId", cityId);
		jo.put("cityName", cityName);
		// company must already be set, from the session or the company picker; checkValue only
		// checks the label text.
		jo.put("taxiCompany", company.getName());
		jo.put("companyId", company.getId());
		jo.put("taxiNumber", carNumber);
		jo.put("driverName", name);
		jo.put("carColor", color);
		// The same level value is sent as both cjb and sjlx.
		jo.put("cjb", taxiLv);
		jo.put("sjlx", taxiLv);
	
		jo.put("sfzzp", zhengjian_pics.get(0));
		jo.put("scsfzzp", zhengjian_pics.get(1));
		jo.put("jszzp", zhengjian_pics.get(2));
		jo.put("xxzzp", zhengjian_pics.get(3));
		// Only taxi level sends the fifth photo as yyzzp; other levels send the model name and an
		// empty yyzzp.
		if (taxiLv > 1) {
			jo.put("cxmc", cCx);
			jo.put("yyzzp", "");
		} else {
			jo.put("cxmc", "");
			jo.put("yyzzp", zhengjian_pics.get(4));
		}
		jo.put("avatarImage", headPath_url);
		SysDeug.logD("完善信息 req : " + jo.toString());
		XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {
			@Override
			public void onSuc(String result) {
				SysDeug.logD(" 完成个人信息 -> "+result);
				// Stays -1 if the reply cannot be parsed, which routes to the failure branch and
				// toasts whatever errormsg was read.
				int error = -1;
				String errormsg = "";
				try {
					JSONObject jo = new JSONObject(result);
					error = jo.getInt("error");
					errormsg = jo.getString("errormsg");
					// Server may return a different city id, which is then saved and put into
					// TaxiState.
					cityId = jo.getString("cityId");

				} catch (Exception e) {

				}
				if (error == 0) {
					ToastUtil.show(self, "提交成功");
					// Persists the submitted values so the next visit prefills them; pics are
					// joined back into the comma string read at load.
					setValue(name, carNumber, "" + carLv, headPath_url, getPics(zhengjian_pics), taxiLv + "", cCx,
							cityId, cityName);
					// Opens the home screen if it isn't running, otherwise notifies its observers
					// on net_change with -1 so it can refresh.
					if(DriverHomeActivity.self==null){
						startActivity(new Intent(CompleteUserInfoActivity.this.self,DriverHomeActivity.class));
					}else{
						EventBus.getInstance().notifyObservers("net_change", -1);
					}
					CompleteUserInfoActivity.this.finish();
				} else {
					ToastUtil.show(self, errormsg);
				}
			}

			@Override
			public void error(Throwable e, int errorcode) {
				super.error(e, errorcode);
				ToastUtil.show(self, "网络不稳定，提交失败");
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				// Loading dialog shown in upLoad is closed here whatever the outcome.
				cancelLoadingDialog();
			}
		});
	}

	/**
	 * Joins entries with commas, e.g. ["a","b","c"] gives "a,b,c"; null or empty gives "".
	 */
	private String getPics(List<String> list) {
		String result = "";

		if (list == null) {
			return result;
		}
		int len = list.size();
		for (int i = 0; i < len; i++) {
			if (i != 0) {
				result += "," + list.get(i);
			} else {
				result = list.get(i);
			}
		}
		return result;
	}

	/**
	 * Writes the submitted profile to the session and updates TaxiState; a non-numeric cityId or
	 * cjb is logged and leaves TaxiState city name and later fields unchanged.
	 */
	private void setValue(String driverName, String carNumber, String sjlx, String headImage, String pics, String cjb,
			String cCx, String cityId, String cityName) {

		sesson.set("_TAXI_NAME", driverName);
		sesson.set("_TAXI_NUMBER", carNumber);
		sesson.set("_AVATAR", headImage);

		sesson.set("_CITY_ID", cityId);
		sesson.set("_CITY_NAME", cityName);
		sesson.set("_TAXI_COMPANY", company.getName());
		sesson.set("_TAXI_COMPANYID", company.getId());
		sesson.set("_CAR_COLOR",carColor.getText().toString().trim());
		sesson.set("_sjlx", sjlx);
		sesson.set("_cjb", cjb);
		sesson.set("_cxmc", cCx);
		sesson.set("_zjz", pics);
		
		try {
			
			TaxiState.Driver.cityId=Integer.parseInt(cityId);
			TaxiState.Driver.cityName=cityName;
			TaxiState.Driver.carType=Integer.parseInt(cjb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the city receiver before the activity is torn down, then closes the session
		// store.
		unRegister();
		super.onDestroy();
		if (sesson != null) {
			sesson.close();
		}
		sesson = null;
	}

	private void selectCompany() {
		// Company list depends on the city, so a city must be chosen first; the choice comes back
		// in onActivityResult.
		if (TextUtils.isEmpty(selectCity.getText().toString().trim())) {
			ToastUtil.show(self, "请先选择城市");
		} else {
			Intent intent = new Intent(this, CompanySelectActivity.class);
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			startActivityForResult(intent, REQUEST_SELECT_COMPANY);
		}

	}

	@Override
	public void onClick(View v) {
		int position = -1;
		switch (v.getId()) {
		case R.id.city_select:
			Intent intent = new Intent();
			// Passes the located city name so the city screen can offer it; the choice returns
			// through the city broadcast, not onActivityResult.
			intent.putExtra("dingweiname", dingweiname);
			intent.setClass(self, CityActivity.class);
			startActivity(intent);
			break;
		case R.id.info_company:
			selectCompany();
			break;
		case R.id.car_type_layout:
			// Model dialog opens only after getCarCx has stored a list.
			if (cxList != null) {
				dialog.setTitle("车辆类型");
				dialog.setDatas(getCxs(cxList), carTypeName);
				dialog.show(2);
			}
			break;
		case R.id.car_lv_layout:
			dialog.setTitle("车辆级别");
			// Maps level 2 to 4 onto dialog rows 0 to 2; level 1 gives -1, clamped to row 0.
			position = carLv - 2;
			position = (position < 0 ? 0 : position);
			dialog.setDatas(new String[] { "舒适车", "商务车", "豪华车" }, position);
			dialog.show(1);

			break;
		case R.id.imagehead:
			itag = 1;
			actionsheet.show();
			break;
		case R.id.register_chuzuche:
			// isChange is true only when leaving tab 2, so tapping the current tab keeps the form.
			setTab(1, what == 2);

			break;

		case R.id.register_zhuanche:
			setTab(2, what == 1);
			break;
		case R.id.guize:
			CommonDialog gzdialog = MyDialog.comfirm(self, "接单规则",
					"舒适车，只能接受舒适车的订单（实时和预约）\n商务七座，只能接受商务七座的订单（实时和预约）\n豪华轿车，只能接受豪华轿车的订单（实时和预约）\n出租车，只能接受出租车的订单（实时和预约）",
					new MyDialog.SureCallback(), false, false, true);
			gzdialog.setRightTxt("知道了");
			gzdialog.show();
			break;
		case R.id.submit:
			// Blacklist states 1 to 3 also play a spoken warning before the confirm dialog.
			if(TaxiState.Driver.blackState==1||TaxiState.Driver.blackState==2||TaxiState.Driver.blackState==3){
				TaxiApp.getPlayer().playVoice("一个手机号只能注册一家出租车公司，提交后将不能进行修改，请确认是否继续");
			}
			MyDialog.comfirm(self, "温馨提示",alertMsg , new MyDialog.SureCallback() {
				@Override
				public void onClick(int tag) {
					// Stops the voice prompt whichever button is pressed; only a non-LEFT button
					// starts the upload.
					TaxiApp.getPlayer().onDestroy();
					if(tag != LEFT){
						upLoad();
					}
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers, cameras and crops are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_PHOTO:
				// Album result is turned into a file path and stored in the slot chosen in
				// onItemClick.
				adapter.addItem(pic_type, Utils.uriToDir(data.getData(), self));
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_TAKE_PHOTO:
				try {
					adapter.addItem(pic_type, outFile.getAbsolutePath());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				break;
			case REQUEST_SELECT_PHOTO_HEAD:
				// Avatar photos go through the square crop, which writes into outFile and returns
				// as PHOTO_CROP.
				startPhotoZoom(data.getData(), outFile);
				break;
			case REQUEST_TAKE_PHOTO_HEAD:

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				startPhotoZoom(Uri.fromFile(outFile), outFile);

				break;
			case PHOTO_CROP:

				// headPath becomes the local cropped file; its server URL is set only when
				// uploading.
				headPath = outFile.getAbsolutePath();
				loader.displayImage(headPath, head, 0);

				break;
			case REQUEST_SELECT_COMPANY:
				Serializable ser = data.getSerializableExtra("data");
				if (ser != null) {
					// Company picker returns the chosen CompanyBean under the data extra.
					company = (CompanyBean) ser;
					selectCompany.setText(company.getName());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid tap marks a document slot so the chosen or captured photo is stored at this
		// position.
		itag = 2;
		pic_type = position;
		actionsheet.show();

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, int position) {
		if (select == null) {
			select = new ImageSelect(this);
		}

		// Fresh timestamped file for each pick, used by camera output and crop output.
		outFile = new File(rootFile, "car_zj" + System.currentTimeMillis() + ".jpg");

		if (position == 0) { // 相册选择
			select.openPhotoAlbum(itag == 2 ? REQUEST_SELECT_PHOTO : REQUEST_SELECT_PHOTO_HEAD);
		} else if (position == 1) { // 相机拍照

			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			startActivityForResult(intent, itag == 2 ? REQUEST_TAKE_PHOTO : REQUEST_TAKE_PHOTO_HEAD);

		}

	}

	/**
	 * Starts the upload chain only after validation: compress the avatar, upload it, then
	 * uploadImgs, then submit; any failure shows a message and closes the loading dialog.
	 */
	private void upLoad() {
		if (checkValue()) {
			showLoadingDialog("正在提交");
            new ImageDeal()
            .configDstSize(80d)
            .configDstDir(TaxiApp.getmPhotoDir()+"/zip")
            .convert(headPath, new ImageDeal.ConvertCallback() {
				@Override
				public void complete(List<String> files) {
					// Only the first converted file is uploaded, since a single avatar path was
					// converted.
					MutilFileUPload.upFile(files.get(0), new FileUploadUtils.Callback<String>() {
						@Override
						public void onSucess(String t) {
							headPath_url = t;
							uploadImgs(Arrays.asList(adapter.getImgs()));
						}
						
						@Override
						public void onFailure(HttpException e) {
                            showMsg("头像上传失败");
                            cancelLoadingDialog();
						}
					});
				}
			});
		}
	}
	/**
	 * Routes the text through handler so the toast is raised on the handler's thread whatever
	 * thread calls this.
	 */
	private void showMsg(String msgs){
		  final android.os.Message msg = handler.obtainMessage();
    	  msg.obj = msgs;
    	  handler.sendMessage(msg);
	}
	/**
	 * Compresses all document images with a smaller size setting than the avatar, uploads them
	 * tagged by PIC_TAGS, and submits once every upload reports success.
	 */
	private void uploadImgs(List<String> files){
		 new ImageDeal()
         .configDstSize(40d)
         .configDstDir(TaxiApp.getmPhotoDir()+"/zip")
         .convert(files, new ImageDeal.ConvertCallback() {
			@Override
			public void complete(List<String> t) {
				MutilFileUPload mutil=new MutilFileUPload();
				mutil.upFileForEntity(MutilFileUPload.convertEntity(t, PIC_TAGS), new FileUploadUtils.Callback<List<MutilFileUPload.UPEntity>>() {
					@Override
					public void onSucess(List<MutilFileUPload.UPEntity> t) {
						// Any failed entry aborts the whole submit.
						if(!MutilFileUPload.checkSuc(t)){
							showMsg("证件照上传失败");
							cancelLoadingDialog();
						}else{
							try {
								// Re-sorts uploaded URLs into PIC_TAGS order so submit's fixed
								// indexes match the document kinds.
								zhengjian_pics=MutilFileUPload.sortForEntity(t, PIC_TAGS);
								submit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException e) {
						showMsg("证件照上传失败");
						cancelLoadingDialog();
					}
				});
			}
         });
         
	}

	/**
	 * Sends a 1:1 crop request sized by LayoutUtils from 120, writing the JPEG into outFile; the
	 * result comes back as PHOTO_CROP.
	 */
	public void startPhotoZoom(Uri uri, File outFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", LayoutUtils.getRate4px(120f));
		intent.putExtra("outputY", LayoutUtils.getRate4px(120f));

		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 输出格式
		intent.putExtra("outputFormat", "JPEG");
		// 人脸识别
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTO_CROP);
	}

	@Override
	public void onSelect(int flag, int tag) {

	}

	/**
	 * flag 1 is the level dialog: stores level 2 + tag and fetches its models, which replaces the
	 * model text with the first model. Other flags are the model dialog and store the chosen
	 * index.
	 */
	@Override
	public void onSure(int flag, int tag, String value) {
		if (flag == 1) {
			carLv = 2 + tag;
			taxiLv.setText(value);

			try {
				getCarCx(carLv, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			carTypeName = tag;
			carType.setText(value);
		}
	}

	/**
	 * Extracts model names in list order so dialog row indexes match cxList indexes.
	 */
	private List<String> getCxs(List<CarCxBean> cbs) {

		int len = cbs.size();

		List<String> result = new ArrayList<>();

		for (int i = 0; i < len; i++) {
			result.add(cbs.get(i).getCx_name());
		}

		return result;
	}

	private List<CarCxBean> cxList = null;

	/**
	 * Asks the server for models of a level; on error 0 stores the list, and isSetValue true also
	 * shows the first model or "" when the list is empty.
	 */
	private void getCarCx(int cjb, final boolean isSetValue) throws Exception {
		showLoadingDialog("");
		JSONObject param = new JSONObject();
		param.put("action", "receivedAction");
		param.put("method", "getCx");
		param.put("cjb", cjb);
		XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
			@Override
			public void onSuc(String result) {
				SysDeug.logD("result - >carCx: " + result);
				try {
					JSONObject joResult = new JSONObject(result);
					int error = joResult.getInt("error");
					if (0 == error) {
						List<CarCxBean> cxs = XGsonUtil.getListFromJson(false, joResult.getJSONArray("cx").toString(),
								CarCxBean.class);

						cxList = cxs;
						carTypeName = 0; // 重置状态
						if (isSetValue) {
							carType.setText(cxs == null || cxs.isEmpty() ? "" : cxs.get(0).getCx_name());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				cancelLoadingDialog();
			}
		});
	}

	/**
	 * Registers at most once, guarded by the null check; unRegister is called from onDestroy.
	 */
	private void register() {
		if (receiver == null) {
			receiver = new CitySelectCompleteReceiver();
			registerReceiver(receiver, new IntentFilter("com.book.cityaction"));
		}

	}

	private void unRegister() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	class CitySelectCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// City broadcast carries id, name and a plate suggestion; the plate replaces the field
			// only when the current text fails the plate rule.
			setCity(intent.getStringExtra("id"), intent.getStringExtra("name"));
			String carNumber = intent.getStringExtra("carNumber");
			 if(!checkCarNo(taxiNumber.getText().toString().trim())){
			     taxiNumber.setText(carNumber);
			 }
		}
	}

	private void setCity(String cityId, String cityName) {
		this.cityId = cityId;
		this.cityName = cityName;
		selectCity.setText(cityName);
	}

	private String dingweiname;

	/**
	 * Fills the city with id "0" only when the session has no saved city name; the located name is
	 * always kept for the city screen.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {

			if (TextUtils.isEmpty(sesson.get("_CITY_NAME"))) {
				setCity("0", location.getCity());
			}

			dingweiname = location.getCity();
		}
	}

	/**
	 * Clears the form for a tab the user did not load with; level returns to 1 and the plate to
	 * its prefix.
	 */
	private void resave() {
		carLv = 1;

		taxiLv.setText("");
		carType.setText("");
		taxiName.setText("");
		taxiNumber.setText("贵A");
		selectCompany.setText("");
		carColor.setText("");

		adapter.clear();
		adapter.notifyDataSetChanged();

		if (zhengjian_pics != null) {
			zhengjian_pics.clear();
		}
	}

	/**
	 * Level number to display name; values outside 1 to 4 give "".
	 */
	private String getCarNameForInt(int car) {
		String result = "";
		switch (car) {
		case 1:
			result = "出租车";
			break;
		case 2:
			result = "舒适车";
			break;
		case 3:
			result = "商务车";
			break;
		case 4:
			result = "豪华车";
			break;
		}
		return result;
	}

	private String getValue(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}
	/**
	 * Order matters: the tab and adapter tag are set before onChange, so onChange's slot count
	 * check sees the new tab; isEmty is passed through as onChange's isChange.
	 */
	private void setTab(int what, boolean isEmty) {
		this.what = what;

		alertView.setText(what == 1 ? ALERT_MSG_CZ : ALERT_MSG_ZC);

		adapter.setTag(what);
		adapter.notifyDataSetChanged();

		onChange(this.what, isEmty);
		tabChange(what);
	}
	/**
	 * Highlights the selected tab button and greys the other; values other than 1 or 2 leave
	 * backgrounds unchanged.
	 */
	private void tabChange(int what){
		if (what == 1) {
			chuzhuche.setBackgroundResource(R.drawable.register_left_huang_shap);
			zhuanche.setBackgroundResource(R.drawable.register_right_gray_shap);
		} else if (what == 2) {
			chuzhuche.setBackgroundResource(R.drawable.register_left_gray_shap);
			zhuanche.setBackgroundResource(R.drawable.register_right_huang_shap);
		}
	}
}
