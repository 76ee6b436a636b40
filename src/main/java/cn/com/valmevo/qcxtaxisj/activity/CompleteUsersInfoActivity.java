/*
 * Collects a driver's profile (avatar, city, company, name, plate, body colour, vehicle level and
 * model, document photos) under two tabs, 1 for taxi and 2 for 专车, and starts out filled from
 * session values. initView builds the views, asks for a location fix and loads stored data; clicks
 * open pickers, dialogs and the album/camera sheet, and onActivityResult writes each chosen photo
 * into the grid adapter or the avatar path. Submitting runs a fixed chain: checkValue, then
 * compress and upload the avatar, then compress and upload the document photos, then send the
 * profile with XTCPUtil, then store the result in the session. The fields what, initWhat, carLv,
 * itag, pic_type, headPath, headPath_url and zhengjian_pics are shared by these steps and steer
 * how each result is handled.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.WebActivity;
import cn.com.valmevo.qcxtaxisj.adapter.CompleteUserInfoImgAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.CarCxBean;
import cn.com.valmevo.qcxtaxisj.bean.CompanyBean;
import cn.com.valmevo.qcxtaxisj.dialog.ListSelectDialog;
import cn.com.valmevo.qcxtaxisj.dialog.MyDialog;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.order.activity.CityActivity;
import cn.com.valmevo.qcxtaxisj.order.activity.CompanySelectActivity;
import cn.com.valmevo.qcxtaxisj.util.BDLocationServer;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.FileUploadUtils;
import cn.com.valmevo.qcxtaxisj.util.ImageDeal;
import cn.com.valmevo.qcxtaxisj.util.MutilFileUPload;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.UiTool;
import cn.com.valmevo.qcxtaxisj.util.XGsonUtil;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;

import com.android.camera.CropImageIntentBuilder;
import com.baidu.location.BDLocation;
import com.squareup.picasso.Picasso;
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

/**
 * 完善信息
 */

public class CompleteUsersInfoActivity extends BaseHomeActivity implements View.OnClickListener,
        ListSelectDialog.SelectListener, BDLocationServer.LocReceive, AdapterView.OnItemClickListener, ActionSheet.OnitemclickListener {

    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = CompleteUsersInfoActivity.class
            .getSimpleName();

    public static final int NUMBER_ZHUANCHE = 4;

    /**
     * Set in initView and used as the Context for toasts, dialogs and intents, including inside
     * network callbacks and the handler.
     */
    public static CompleteUsersInfoActivity self;

    /**
     * 从相册选择,用于选择出租车证件照
     */
    public static final int REQUEST_SELECT_PHOTO = 10;
    /**
     * 拍照,用于拍摄出租车证件照
     */
    public static final int REQUEST_TAKE_PHOTO = 11;
    /**
     * 从相册选择,用于选择用户头像
     */
    public static final int REQUEST_SELECT_PHOTO_HEAD = 12;

    /**
     * 拍照,用于用户头像
     */
    public static final int REQUEST_TAKE_PHOTO_HEAD = 13;

    /**
     * One request code serves both avatar crop paths: the system crop after an album pick and
     * CropImageIntentBuilder after a camera shot. Both write into outFile, which the PHOTO_CROP
     * result then reads.
     */
    public static final int PHOTO_CROP = 14;

    /**
     * Request code for CompanySelectActivity. Its result carries a CompanyBean under the extra
     * "data".
     */
    public static final int REQUEST_SELECT_COMPANY = 19;

    private TextView mTitle;

    /**
     * Tab header for tab 1. tabChange swaps its background between the yellow and gray shapes.
     */
    private View chuzhuche;

    /**
     * Tab header for tab 2, styled opposite to chuzhuche.
     */
    private View zhuanche;

    /**
     * Filled from session in setLocValue or from the company picker result. submit and setValue
     * read its name and id.
     */
    private CompanyBean company;

    /**
     * 车辆级别
     */
    private TextView taxiLv;

    /**
     * Row that holds taxiLv. onChange shows it only on tab 2.
     */
    private View taxiLvLayout;
    /**
     * 司机姓名
     */

    private TextView taxiName;
    /**
     * 车牌号
     */
    private TextView taxiNumber;
    /**
     * 车型
     */
    private TextView carType;

    /**
     * Row that holds carType. It is shown only on tab 2, like taxiLvLayout.
     */
    private View carTypeLayout;

    /**
     * Serves both the level list (flag 1) and the model list (flag 2). onSure branches on that
     * flag.
     */
    private ListSelectDialog dialog;

    /**
     * 头像。。
     */
    private ImageView head;

    /**
     * 公司
     */
    private TextView selectCompany;

    /**
     * Listens for the "com.book.cityaction" broadcast. It is registered once in initRecourse and
     * unregistered in onDestroy.
     */
    private CitySelectCompleteReceiver receiver;
    /**
     * 城市
     */
    private TextView selectCity;
    /**
     * 车身颜色
     */
    private TextView carColor;

    /**
     * 证件照。。。
     */
    private GridView gridview;

    /**
     * Holds one document photo path per grid slot. pic_type picks the slot that a new photo
     * replaces or fills.
     */
    private CompleteUserInfoImgAdapter adapter;

    /**
     * Offers album (index 0) or camera (index 1). itag decides whether the pick is for the avatar
     * or a document.
     */
    private ActionSheet actionsheet;

    /**
     * Shows the local avatar file after cropping or reloading, with a cache under the download
     * directory.
     */
    private ImageLoader loader;

    /**
     * Shows which documents the current tab needs: ALERT_MSG_CZ on tab 1, ALERT_MSG_ZC on tab 2.
     */
    private TextView alertView;

    private String ALERT_MSG_CZ = "请上传:身份证照片、手持身份证照片、驾驶证照片、运营证照片、行驶证照片";
    private String ALERT_MSG_ZC = "请上传:身份证照片、手持身份证照片、驾驶证照片、行驶证照片";
    /**
     * The order matters. convertEntity labels the upload files with these tags, and sortForEntity
     * returns URLs in the same order. submit then reads index 0 as sfzzp, 1 as scsfzzp, 2 as
     * jszzp, 3 as xxzzp and 4 as yyzzp.
     */
    public String[] PIC_TAGS = {"身份证", "手持身份证", "驾驶证", "行驶证", "资格证"};

    /**
     * "0" means no city chosen by id. A location fix also sets "0", together with the located
     * name.
     */
    private String cityId = "0";
    private String cityName = "";

    private TextView upload_Sample;// 上传证件照提示例图

    /**
     * 车辆级别：1 出租车
     */
    private int carLv = 1;
    /**
     * 当前标签：1 出租车，2 专车
     */
    private int what = 1;

    /**
     * 初始标签
     * what != initWhat 时清空已填信息
     */
    private int initWhat = 1;

    private View view;

    private File rootFile;

    private String alertMsg = "";

    private List<CarCxBean> cxList = null;

    /**
     * An index into cxList, not a name. It is reset to 0 whenever a new model list arrives and is
     * used as the preselected row in the dialog.
     */
    private int carTypeName = 0;

    /**
     * A local file path after cropping, or the stored session value on load. This value is what
     * gets compressed and uploaded.
     */
    private String headPath;

    /**
     * The URL returned by the avatar upload. submit sends it as avatarImage and setValue stores
     * it.
     */
    private String headPath_url;

    /**
     * The plate must be one CJK character, one Latin letter, then five letters or digits. For
     * example, "贵A12345" (7 characters) matches, while "贵A1234" and the default "贵A" fail.
     */
    private String car_regx = "^[\\u4E00-\\u9FA5][a-zA-Z][\\da-zA-Z]{5}$";
    private Pattern CARNUMBERPATTERN = Pattern.compile(car_regx);

    /**
     * 1 sends the next album/camera result to the avatar request codes; 2 sends it to the document
     * codes.
     */
    public int itag = 0;

    /**
     * Target file for the avatar crop. onItemClick recreates it with a timestamped name each time
     * a source is chosen.
     */
    private File outFile;

    private ImageSelect select;

    /**
     * Before submitting, holds URLs split from the session "_zjz". After uploadImgs it is replaced
     * by the uploaded URLs sorted by PIC_TAGS.
     */
    private List<String> zhengjian_pics;

    /**
     * Grid position of the last tapped document slot.
     */
    private int pic_type = 0;

    /**
     * Slot count on tab 1. Switching to tab 2 drops the last slot when the adapter holds exactly
     * this many.
     */
    public static final int NUMBER_CHUZU = 5;

    /**
     * 定位城市
     */
    private String dingweiname;

    /**
     * Created with the looper of the thread that builds the activity. showMsg uses it to show
     * upload failure toasts from callbacks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                ToastUtil.show(self, msg.obj.toString());
            }
        }

        ;
    };

    /**
     * Order matters here. The location listener is set before the request. The adapter and dialogs
     * exist before initRecourse fills them. setLocValue(true) runs after initRecourse, so tab
     * selection can adjust the loaded photo list. Click listeners come last.
     */
    @Override
    protected View initView() {
        Log.i(TAG, "initView");
        self = this;
        BDLocationServer.getInstance(self).setReceiveListenern(this);
        // The result arrives in onReceiveLocation.
        BDLocationServer.getInstance(self).requestLocation();
        loader = new ImageLoader(TaxiApp.getMSdcarDownloadDir()
                + "cache");
        rootFile = new File(TaxiApp.getmPhotoDir());
        // The photo directory must exist before outFile is created inside it.
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        dialog = ListSelectDialog.newInstance(self);
        dialog.setSelectListener(self);
        view = getLayoutInflater().inflate(R.layout.complete_userinfo, null);
        chuzhuche = findView(R.id.register_chuzuche, view);
        zhuanche = findView(R.id.register_zhuanche, view);

        head = findView(R.id.imagehead, view);
        taxiName = findView(R.id.taxi_name, view);
        taxiNumber = findView(R.id.car_number, view);
        taxiLv = findView(R.id.car_lv, view);
        taxiLvLayout = findView(R.id.car_lv_layout, view);
        alertView = findView(R.id.alertMsg, view);
        carType = findView(R.id.car_type, view);
        carTypeLayout = findView(R.id.car_type_layout, view);
        selectCity = findView(R.id.city_select, view);
        selectCompany = findView(R.id.info_company, view);
        carColor = findView(R.id.car_color, view);
        upload_Sample = findView(R.id.upload_Sample, view);
        // Applies UiTool's input filter to the driver name field.
        UiTool.addFilter(taxiName, UiTool.tempFilter);
        gridview = findView(R.id.noscollGridview, view);
        adapter = new CompleteUserInfoImgAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);

        actionsheet = new ActionSheet(this, R.style.ActionSheet, 0);
        actionsheet.setData(new String[]{"从相册中选择", "拍照"}, "取消");
        actionsheet.setOnItemclickListener(this);
        // If initRecourse throws, setLocValue is skipped and the form stays unfilled.
        try {
            initRecourse();
            setLocValue(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        taxiLvLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        selectCity.setOnClickListener(this);
        selectCompany.setOnClickListener(this);
        head.setOnClickListener(this);
        carColor.setOnClickListener(this);
        chuzhuche.setOnClickListener(this);
        zhuanche.setOnClickListener(this);
        upload_Sample.setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.guize).setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() throws JSONException {
        // Only registers on the first call, so the receiver is not added twice.
        if (receiver == null) {
            receiver = new CitySelectCompleteReceiver();
            registerReceiver(receiver, new IntentFilter(
                    "com.book.cityaction"));
        }
        // "_zjz" is a comma-joined list, the same format getPics writes. For example, "a,b,c"
        // becomes three adapter entries.
        headPath = session.get("_AVATAR");
        String pics = session.get("_zjz");
        if (!TextUtils.isEmpty(pics)) {
            zhengjian_pics = new ArrayList<>();
            zhengjian_pics.addAll(Arrays.asList(pics.split(",")));
            adapter.setDatas(zhengjian_pics);
            adapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(headPath)) {
            Picasso.with(this).load(headPath).placeholder(R.mipmap.upload_head_default).into(head);
        }
    }

    /**
     * Fills the form from session keys. When init is true it also picks the starting tab from
     * "_cjb": a value above 1 selects tab 2 and loads that level's model list without overwriting
     * the stored model; otherwise it selects tab 1. With init false, as called from resaveDb, the
     * tab is left alone.
     */
    private void setLocValue(boolean init) {
        String cjb = session.get("_cjb");
        String carNumber = session.get("_TAXI_NUMBER");
        String driverName = session.get("_TAXI_NAME");
        String car_color = session.get("_CAR_COLOR");
        String companyName = session.get("_TAXI_COMPANY");
        String companyId = session.get("_TAXI_COMPANYID");
        cityId = session.get("_CITY_ID");
        cityName = session.get("_CITY_NAME");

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
            // With no stored city name, the id falls back to "0" so it is never paired with a
            // missing name.
            cityId = "0";
        }

        String _cCx = session.get("_cxmc");
        int carType = 1;
        // "_cjb" selects the level. For example, "3" makes carLv 3 and taxiLv shows "商务车". Missing
        // or empty means 1 (taxi).
        if (cjb != null && !cjb.equals("")) {
            carType = Integer.parseInt(cjb);
        }
        taxiName.setText(getValue(driverName));
        if (TextUtils.isEmpty(carNumber)) {
            // A new driver starts with the plate prefix "贵A", which still fails checkCarNo until
            // completed.
            taxiNumber.setText("贵A");
        } else {
            taxiNumber.setText(getValue(carNumber));
        }

        carLv = carType;
        taxiLv.setText(getCarNameForInt(carLv));
        if (_cCx != null) {
            this.carType.setText(_cCx);
        }
        // For tab 1, setTab runs onChange, which clears carType and taxiLv and sets carLv to 1
        // after they were filled above.
        if (carType > 1) {
            if (init) {
                initWhat = 2;
                setTab(2, false);
            }

            try {
                getCarCx(carLv, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (init) {
                initWhat = 1;
                setTab(1, false);
            }

        }

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens CityActivity with the located city. The choice comes back through the city
            // broadcast, not as an activity result.
            case R.id.city_select:
                intent = new Intent(self, CityActivity.class);
                intent.putExtra("dingweiname", dingweiname);
                startActivity(intent);
                break;
            case R.id.info_company:

                // Company choice needs a city because the picker is given cityId and cityName.
                if (TextUtils.isEmpty(selectCity.getText().toString().trim())) {
                    ToastUtil.show(self, "请先选择城市");
                    return;
                }
                intent = new Intent(this, CompanySelectActivity.class);
                intent.putExtra("cityId", cityId);
                intent.putExtra("cityName", cityName);
                startActivityForResult(intent, REQUEST_SELECT_COMPANY);
                break;

            case R.id.car_lv_layout:
                dialog.setTitle("车辆级别");
                // The three levels map list index 0..2 to carLv 2..4. A carLv of 1 would give -1,
                // so it is clamped to 0. For example, carLv 4 preselects index 2, "豪华车".
                int tag = carLv - 2;
                if (tag < 0) {
                    tag = 0;
                }
                dialog.setDatas(
                        new String[]{"舒适车", "商务车", "豪华车"}, tag);
                dialog.show(1);
                break;
            case R.id.car_type_layout:
                // The model list exists only after getCarCx has answered. Before that, tapping
                // does nothing.
                if (cxList != null) {
                    dialog.setTitle("车辆类型");
                    dialog.setDatas(getCxs(cxList), carTypeName);
                    dialog.show(2);
                }

                break;
            case R.id.imagehead:
                // Marks the coming album or camera result as the avatar.
                itag = 1;
                actionsheet.show();

                break;
            case R.id.upload_Sample:// 查看图片示例
                // Records the sample-view action before opening the bundled sample image.
                BehaviorUtil.putAction(10001);
                intent = new Intent(self, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/web/about_files/upload_sample.png");
                intent.putExtra("title", getString(R.string.upload_text));
                this.startActivity(intent);
                break;
            case R.id.register_chuzuche:
                // The second argument is true only when leaving the other tab. Tapping the tab
                // already shown does not reload or clear the form.
                setTab(1, what == 2);
                break;
            case R.id.register_zhuanche:
                // Same as above for tab 2: true only when coming from tab 1.
                setTab(2, what == 1);
                break;
            case R.id.guize:
                CommonDialog gzdialog = MyDialog.comfirm(self, "接单规则",
                        "舒适车，只能接受舒适车的订单（实时和预约）\n商务七座，只能接受商务七座的订单（实时和预约）\n"
                                + "豪华轿车，只能接受豪华轿车的订单（实时和预约）\n"
                                + "出租车，只能接受出租车的订单（实时和预约）"
                        , new MyDialog.SureCallback(), false, false, true);
                gzdialog.setRightTxt("知道了");
                gzdialog.show();
                break;
            case R.id.submit:
                // For blackState 1 to 3, a voice warning plays. The confirm callback below stops
                // the player whichever button is pressed.
                if (TaxiState.Driver.blackState == 1 || TaxiState.Driver.blackState == 2
                        || TaxiState.Driver.blackState == 3) {
                    TaxiApp
                            .getPlayer()
                            .playVoice(
                                    "一个手机号只能注册一家出租车公司，提交后将不能进行修改，请确认是否继续");
                }

                // alertMsg was chosen in onResume from blackState.
                MyDialog
                        .comfirm(self, "温馨提示", alertMsg,
                                new MyDialog.SureCallback() {
                                    @Override
                                    public void onClick(int tag) {
                                        TaxiApp.getPlayer().onDestroy();
                                        if (tag == LEFT) {
                                            return;
                                        }

                                        // Only the right-hand button reaches the upload chain.
                                        upLoad();
                                    }
                                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Marks the coming result as a document photo for slot arg2.
        itag = 2;
        pic_type = arg2;
        actionsheet.show();

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelect(int flag, int tag) {

    }

    /**
     * Flag 1 is the level list: carLv becomes tag + 2 (index 0 gives 2), and the model list is
     * refetched with isSetValue true, so the first model fills the field. Any other flag is the
     * model list, and the chosen index goes into carTypeName.
     */
    @Override
    public void onSure(int flag, int tag, String value) {
        if (flag == 1) {
            carLv = tag + 2;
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

    @Override
    public void onReceiveLocation(BDLocation location) {
        Log.i(TAG, "onReceiveLocation->" + location);
        // The fix fills the city only when the session has no city name. dingweiname is updated on
        // every non-null fix.
        if (location != null) {
            if (TextUtils.isEmpty(session.get("_CITY_NAME"))) {
                setCity("0", location.getCity());
            }
            dingweiname = location.getCity();
        }

    }

    @Override
    protected void executeReq() throws JSONException, Exception {
    }

    @Override
    protected void handlerPassMsg(int target, Object passValue) {
    }

    /**
     * Asks for the model list of level cjb. On error 0 it stores the list and resets the selection
     * to index 0. When isSetValue is true it writes the first model's name, or "" if the list is
     * empty or null. A non-zero error or a parse failure leaves cxList as it was. The loading
     * dialog closes in onComplete.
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
                    if (error == 0) {
                        // {"error":0,"errormsg":"","cx":[{"cx":"1","cx_name":"帕萨特"},{"cx":"2","cx_name":"迈腾"},{"cx":"3","cx_name":"雅阁"}]}
                        List<CarCxBean> cxs = XGsonUtil.getListFromJson(
                                false, joResult.getJSONArray("cx")
                                        .toString(), CarCxBean.class);
                        cxList = cxs;
                        carTypeName = 0;
                        if (isSetValue) {
                            carType.setText(cxs == null || cxs.isEmpty() ? "" : cxs.get(0).getCx_name());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onComplete() {
                super.onComplete();
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Turns null or empty into "" so setText never gets null.
     */
    private String getValue(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Maps levels 1 to 4 to display names. Any other number gives "".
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

    /**
     * Applies a tab in this order: alert text, adapter tag, then onChange (row visibility and
     * optional reset), then the header backgrounds. isEmty only decides whether onChange reloads
     * or clears the form.
     */
    private void setTab(int what, boolean isEmty) {
        this.what = what;
        alertView.setText(what == 1 ? ALERT_MSG_CZ : ALERT_MSG_ZC);

        adapter.setTag(what);
        adapter.notifyDataSetChanged();
        onChange(what, isEmty);
        tabChange(what);
    }

    private void tabChange(int what) {
        if (what == 1) {
            chuzhuche
                    .setBackgroundResource(R.drawable.register_left_huang_shap);
            zhuanche
                    .setBackgroundResource(R.drawable.register_right_gray_shap);
        } else if (what == 2) {
            chuzhuche
                    .setBackgroundResource(R.drawable.register_left_gray_shap);
            zhuanche
                    .setBackgroundResource(R.drawable.register_right_huang_shap);
        }

    }

    /**
     * Runs on every return to the screen. blackState 1 to 3 uses the first-submission alert and
     * locks the company only when one is stored. blackState 0 uses the normal alert and always
     * locks it. Any other state unlocks it and keeps the previous alertMsg.
     */
    protected void onResume() {
        super.onResume();
        String companyName = session.get("_TAXI_COMPANY");
        Log.i(TAG, "blackState->" + TaxiState.Driver.blackState);
        Log.i(TAG, "companyName->" + companyName);
        if (TaxiState.Driver.blackState == 1
                || TaxiState.Driver.blackState == 2
                || TaxiState.Driver.blackState == 3) {
            alertMsg = getResources().getString(R.string.pi_firstSumbitAlertMsg);
            if (companyName != null) {
                selectCompany.setEnabled(false);
                selectCompany.setTextColor(Color.parseColor("#ff666666"));
            } else {
                if (selectCompany != null)
                    selectCompany.setEnabled(true);
                selectCompany.setTextColor(Color.parseColor("#b0000000"));
            }

        } else if (TaxiState.Driver.blackState == 0) {
            alertMsg = getResources().getString(R.string.pi_normalAlertMsg);
            if (selectCompany != null)
                selectCompany.setEnabled(false);
            ;
            selectCompany.setTextColor(Color.parseColor("#ff666666"));
        } else {
            if (selectCompany != null)
                selectCompany.setEnabled(true);
            ;
            selectCompany.setTextColor(Color.parseColor("#b0000000"));
        }
    }

    /**
     * Tab 1 hides the level and model rows and resets carLv to 1 and both texts. Tab 2 shows the
     * rows and drops the fifth document slot if present, for example 5 slots become 4. When
     * isChange is true, returning to initWhat reloads the session values and going to the other
     * tab clears the form.
     */
    private void onChange(int what, boolean isChange) {
        if (what == 1) {
            taxiLvLayout.setVisibility(View.GONE);
            carTypeLayout.setVisibility(View.GONE);

            carLv = 1;
            carType.setText("");
            taxiLv.setText("");
        } else if (what == 2) {
            taxiLvLayout.setVisibility(View.VISIBLE);
            carTypeLayout.setVisibility(View.VISIBLE);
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

    /**
     * Restores the stored form without changing the tab, then reloads the avatar and photo list
     * from the session.
     */
    private void resaveDb() {
        setLocValue(false);
        headPath = session.get("_AVATAR");
        String pics = session.get("_zjz");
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

    /**
     * Clears the form for a tab the driver was not registered under. The city and its id are left
     * unchanged.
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
     * @param word:输入的车牌号
     * @return 是否符合车牌号编码规则
     */
    private boolean checkCarNo(String word) {
        return CARNUMBERPATTERN.matcher(word).matches();
    }

    /**
     * Checks fields in a fixed order and toasts only the first failure. The colour must be letters
     * or CJK characters only, so "白色" passes and "白1" fails. adapter.checkPic names the first
     * missing photo, and tab 2 also needs a level and a model. It returns true only when every
     * check passes.
     */
    private boolean checkValue() {
        boolean isOk = false;

        // 车身颜色验证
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
        } else {
            if (!TextUtils.isEmpty(adapter.checkPic())) {
                ToastUtil.show(self, "请添加" + adapter.checkPic() + "照片");
            } else {
                if (what == 2) {
                    if (TextUtils.isEmpty(taxiLv.getText().toString().trim())) {
                        ToastUtil.show(self, "请选择车级别");
                        return false;
                    } else if (TextUtils.isEmpty(carType.getText().toString()
                            .trim())) {
                        ToastUtil.show(self, "请选择车型");
                        return false;
                    }

                }
                isOk = true;
            }

        }
        return isOk;

    }

    /**
     * Builds the perfectInformation request. cjb and sjlx both carry carLv. Levels above 1 send
     * the model and an empty yyzzp. Level 1 sends no model and the fifth photo as yyzzp. A reply
     * that fails to parse leaves error at -1, so the toast shows errormsg, possibly "".
     */
    private void submit() throws JSONException {
        // The plate is upper-cased before sending, so "贵a12345" is sent as "贵A12345".
        final String carNumber = taxiNumber.getText().toString().trim().toUpperCase();
        final String name = taxiName.getText().toString().trim();
        int taxiLv = carLv;
        final String cCx = carType.getText().toString();
        String color = carColor.getText().toString();

        JSONObject jo = new JSONObject();
        jo.put("action", "userAction");
        jo.put("method", "perfectInformation");
        jo.put("id", TaxiState.Driver.id);
        jo.put("cityId", cityId);
        jo.put("cityName", cityName);
        jo.put("taxiCompany", company.getName());
        jo.put("companyId", company.getId());
        jo.put("taxiNumber", carNumber);
        jo.put("driverName", name);
        jo.put("carColor", color);

        jo.put("cjb", taxiLv);
        jo.put("sjlx", taxiLv);
        jo.put("sfzzp", zhengjian_pics.get(0));
        jo.put("scsfzzp", zhengjian_pics.get(1));
        jo.put("jszzp", zhengjian_pics.get(2));
        jo.put("xxzzp", zhengjian_pics.get(3));
        if (taxiLv > 1) {
            jo.put("cxmc", cCx);
            jo.put("yyzzp", "");
        } else {
            jo.put("cxmc", "");
            jo.put("yyzzp", zhengjian_pics.get(4));
        }
        jo.put("avatarImage", headPath_url);
        SysDeug.logD("完善信息 req : " + jo.toString());
        final int carType = taxiLv;
        XTCPUtil.send(jo, new XTCPUtil.SimpleTcpCallback() {
            public void onSuc(String rps) {
                SysDeug.logD(" 完成个人信息 -> " + rps);

                int error = -1;
                String errormsg = "";
                try {
                    JSONObject jo = new JSONObject(rps);
                    error = jo.getInt("error");
                    errormsg = jo.getString("errormsg");
                    // The server's cityId replaces the field and is stored by setValue below.
                    cityId = jo.getString("cityId");
                } catch (Exception e) {

                }
                if (error == 0) {
                    ToastUtil.show(self, "提交成功");
                    // sjlx is taken from the carLv field at reply time, while cjb uses the level
                    // captured when the request was built.
                    setValue(name, carNumber, carLv + "",
                            headPath_url, getPics(zhengjian_pics), carType + "", cCx, cityId, cityName);
                    // Starts the home screen if it is not alive; otherwise it notifies observers
                    // of "net_change" and lets the existing screen refresh.
                    if (DriverHomeActivity.self == null) {
                        startActivity(new Intent(self, DriverHomeActivity.class));
                    } else {
                        EventBus.getInstance().notifyObservers("net_change", -1);
                    }
                    finish();
                } else {
                    ToastUtil.show(self, errormsg);
                }
            }

            @Override
            public void error(Throwable e, int errorcode) {
                super.error(e, errorcode);
                ToastUtil.show(self, "网络不稳定，提交失败");
            }

            public void onComplete() {
                super.onComplete();
                cancelLoadingDialog();
            }
        });
    }


    /**
     * Writes the same session keys that setLocValue and initRecourse read, so the next visit shows
     * the submitted data. It then copies city and level into TaxiState.Driver; a non-numeric
     * cityId or cjb is caught and printed.
     */
    private void setValue(String driverName, String carNumber, String sjlx,
                          String headImage, String pics, String cjb, String cCx, String cityId, String cityName) {
        session.set("_TAXI_NAME", driverName);
        session.set("_TAXI_NUMBER", carNumber);
        session.set("_AVATAR", headImage);
        session.set("_CITY_ID", cityId);
        session.set("_CITY_NAME", cityName);
        session.set("_TAXI_COMPANY", company.getName());
        ;
        session.set("_TAXI_COMPANYID", company.getId());
        ;
        session.set("_CAR_COLOR", carColor.getText().toString().trim());
        session.set("_sjlx", sjlx);
        session.set("_cjb", cjb);
        session.set("_cxmc", cCx);
        session.set("_zjz", pics);
        try {
            TaxiState.Driver.cityId = Integer.parseInt(cityId);
            TaxiState.Driver.cityName = cityName;
            TaxiState.Driver.carType = Integer.parseInt(cjb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets both the id and the name together, so the company picker and submit see a matching
     * pair.
     */
    private void setCity(String cId, String cName) {
        cityId = cId;
        cityName = cName;
        selectCity.setText(cName);
    }

    @Override
    protected void onDestroy() {
        ETLog.d(TAG, "onDestroy");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Joins the list with commas, the format read back from "_zjz". For example, ["a","b","c"]
     * gives "a,b,c", and null or an empty list gives "".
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
     * The upload chain starts here only when checkValue passes. The avatar is converted with size
     * setting 90 into the zip directory, and the first converted file is uploaded. On success its
     * URL is kept and the document photos follow. The loading dialog is closed on any failure, or
     * in submit's onComplete.
     */
    private void upLoad() {

        if (checkValue()) {
            showLoadingDialog("正在提交");
            new ImageDeal().configDstSize(90).configDstDir(TaxiApp.getmPhotoDir() + "/zip").convert(headPath, new ImageDeal.ConvertCallback() {
                @Override
                public void complete(List<String> files) {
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
     * Passes the text to handler, which shows it as a toast.
     */
    private void showMsg(String msgs) {
        Message msg = handler.obtainMessage();
        msg.obj = msgs;
        handler.sendMessage(msg);
    }

    /**
     * Converts the document photos with size setting 80, then uploads them tagged by PIC_TAGS.
     * checkSuc must pass before the URLs, reordered by PIC_TAGS, replace zhengjian_pics and submit
     * runs. A failed check or upload toasts and closes the loading dialog.
     */
    private void uploadImgs(List<String> files) {
        new ImageDeal()
                .configDstSize(80)
                .configDstDir(TaxiApp.getmPhotoDir() + "/zip")
                .convert(files, new ImageDeal.ConvertCallback() {
                    @Override
                    public void complete(List<String> files) {
                        MutilFileUPload mutil = new MutilFileUPload();
                        mutil.upFileForEntity(
                                MutilFileUPload.convertEntity(files, PIC_TAGS),
                                new FileUploadUtils.Callback<List<MutilFileUPload.UPEntity>>() {
                                    @Override
                                    public void onSucess(List<MutilFileUPload.UPEntity> t) {
                                        if (!MutilFileUPload.checkSuc(t)) {
                                            showMsg("证件照上传失败");
                                            cancelLoadingDialog();
                                        } else {
                                            try {
                                                zhengjian_pics = MutilFileUPload.sortForEntity(t, PIC_TAGS);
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
     * Keeps list order, so a dialog index equals a cxList index and carTypeName can point into
     * either.
     */
    private List<String> getCxs(List<CarCxBean> cbs) {
        int len = cbs.size();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            result.add(cbs.get(i).getCx_name());

        }
        return result;
    }


    /**
     * 选择图片来源：0 相册，1 拍照
     */
    @Override
    public void onItemClick(AdapterView<?> parent, int index) {
        // Reuses a single ImageSelect. A fresh timestamped outFile is made each time so a new crop
        // does not reuse an old file.
        if (select == null) {
            select = new ImageSelect(this);
        }
        outFile = new File(rootFile,
                "car_zj" + System.currentTimeMillis() + ".jpg");
        if (index == 0) {
            // The request code follows itag, so onActivityResult can tell document picks from
            // avatar picks.
            select.openPhotoAlbum(itag == 2 ? REQUEST_SELECT_PHOTO : REQUEST_SELECT_PHOTO_HEAD);

        } else if (index == 1) {

            // CameraActivity is given itag and returns the photo path in the "path" extra.
            intent = new Intent(self, CameraActivity.class);
            intent.putExtra("itag", itag);
            startActivityForResult(intent, itag == 2 ? REQUEST_TAKE_PHOTO
                    : REQUEST_TAKE_PHOTO_HEAD);
        }
    }

    /**
     * Only RESULT_OK is handled. Document results fill adapter slot pic_type. An avatar album pick
     * goes to the system crop, and an avatar camera shot goes to CropImageIntentBuilder.
     * PHOTO_CROP then takes outFile as headPath. Any exception shows the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult:requestCode->" + requestCode);
        Log.i(TAG, "onActivityResult:resultCode->" + resultCode);
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case REQUEST_SELECT_COMPANY:
                        Serializable ser = data.getSerializableExtra("data");
                        if (ser != null) {
                            // The company stays unchanged if the picker returns no "data".
                            company = (CompanyBean) ser;
                            selectCompany.setText(company.getName());
                        }
                        break;
                    case REQUEST_SELECT_PHOTO:
                        // Converts the picked content Uri to a file path before storing it in slot
                        // pic_type.
                        adapter.addItem(pic_type, Utils.uriToDir(data.getData(), self));
                        adapter.notifyDataSetChanged();
                        break;
                    case REQUEST_TAKE_PHOTO:
                        String path = data.getExtras().getString("path");
                        ETLog.d(TAG, "path->" + path);
                        // A missing camera path aborts with the failure toast and leaves the slot
                        // unchanged.
                        if (path == null) {
                            ToastUtil.show(self,
                                    getResources().getString(R.string.cuFail));
                            return;
                        }
                        outFile = new File(path);
                        adapter.addItem(pic_type, outFile.getAbsolutePath());
                        adapter.notifyDataSetChanged();
                        break;
                    case REQUEST_SELECT_PHOTO_HEAD:
                        startPhotoZoom(data.getData(), outFile);
                        break;
                    case REQUEST_TAKE_PHOTO_HEAD:
                        String path_head = data.getExtras().getString("path");
                        if (path_head == null) {
                            ToastUtil.show(self,
                                    getResources().getString(R.string.cuFail));
                            return;
                        }
                        // The camera file is both source and output of the crop, so the crop
                        // overwrites it. PHOTO_CROP later reads it back through outFile.
                        outFile = new File(path_head);
                        Uri croppedImage = Uri.fromFile(outFile);
                        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(
                                LayoutUtils.getRate4px(480), LayoutUtils
                                .getRate4px(480), croppedImage);
                        cropImage.setOutlineColor(0xFF03A9F4);
                        cropImage.setSourceImage(croppedImage);
                        startActivityForResult(cropImage.getIntent(this),
                                PHOTO_CROP);
                        break;

                    case PHOTO_CROP:
                        // Takes the path of the file that either crop path wrote last.
                        headPath = outFile.getAbsolutePath();
                        loader.displayImage(headPath, head, 0);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(self,
                        getResources().getString(R.string.cuFail));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri, File outFile) {
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("output", Uri.fromFile(outFile));
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", LayoutUtils.getRate4px(96));
        intent.putExtra("outputY", LayoutUtils.getRate4px(96));
        intent.putExtra("scale", true);
        Uri uritempFile = Uri.parse("file:///" + outFile.getAbsolutePath());
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_CROP);
    }

    /**
     * The city choice arrives here from the broadcast. The plate is replaced by the broadcast's
     * carNumber only when the current plate fails the pattern. For example, the default "贵A" is
     * replaced, while a valid "贵A12345" is kept.
     */
    class CitySelectCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCity(intent.getStringExtra("id"), intent.getStringExtra("name"));
            String carNumber = intent.getStringExtra("carNumber");
            if (!checkCarNo(taxiNumber.getText().toString().trim())) {
                taxiNumber.setText(carNumber);
            }

        }
    }

}
