/*
 * Logs a driver in with a phone number and an SMS code. On start it injects its views, wires the
 * code field's editor action to the submit button, and tries to prefill the number from the SIM.
 * The send button asks UtilData to text a code. Submit runs vlidate and then executeReq, which
 * sends a JSON request through XTCPUtil. A reply holding "taxi" goes to saveUser, which stores the
 * token and driver fields in the SessionAdapter and in app-wide state. It then opens
 * CompleteUsersInfoActivity when the driver name is empty; otherwise it starts MainService and
 * shows WelcomeActivity, and it finishes this screen in both cases.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.WebActivity;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.TaxiBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.TGson;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import com.xc.lib.xutils.ViewUtils;
import com.xc.lib.xutils.view.annotation.ContentView;
import com.xc.lib.xutils.view.annotation.ViewInject;
import com.xc.lib.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.login)
public class LoginNewActivity extends BaseAppCompatActivity {
    private static final String TAG = Util.getActivitySimName(LoginNewActivity.class);
    private LoginNewActivity self;
    @ViewInject(R.id.toolbar_title)
    private TextView mTitle;

    @ViewInject(R.id.login_mobile)
    private EditText mobileEditText;

    @ViewInject(R.id.login_sendmsg)
    private Button sendSmsButton;

    @ViewInject(R.id.login_code)
    private EditText codeEditText;

    @ViewInject(R.id.login_submit)
    private Button submitButton;

    @ViewInject(R.id.tiaokuan)
    private CheckBox tiankuan_cb;

    /**
     * Created in initRecourse; saveUser writes the token and every driver field through it.
     */
    private SessionAdapter session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Registers the activity in Util's activity list.
        Util.addActivityList(self);
        // Injection must run before initRecourse, which calls setText on the injected mTitle and
        // reads the other injected views.
        ViewUtils.inject(this);
        initRecourse(null);
        // Runs after injection because it may write into mobileEditText.
        this.getLinePhoneNum();
    }

    @Override
    protected <T> void initRecourse(T initArgv) {

        mTitle.setText(getString(R.string.login));
        session = new SessionAdapter(self);

        initData(null);
    }

    @Override
    protected <T> void initData(T initArgv) {
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the number re-enables the send-code button.
                sendSmsButton.setEnabled(true);
            }
        });

        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action on the code field, such as the keyboard's done key, submits;
                // Enter only on its key down. Returning true consumes the event.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    submitButton.performClick();
                return true;
            }
        });
    }

    /**
     * The annotation binds clicks on these four view ids to this method, so no listeners are set
     * by hand.
     */
    @OnClick({R.id.login_submit, R.id.login_sendmsg, R.id.toolbar_back, R.id.tiaokuan_lable})
    public void clickBtnInvoked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.login_sendmsg:
                // The action is recorded before the number is checked, so taps with an invalid
                // number are counted too.
                BehaviorUtil.putAction(16001);
                String mobile = mobileEditText.getText().toString();
                if (!mobile.matches(Util.REGEX_MOBILE)) {
                    ToastUtil.show(self, "请输入正确的手机号码");
                } else {
                    // The callback ignores the outcome; the toast below is shown as soon as the
                    // request is issued, whether or not it succeeds.
                    new UtilData().sendMms(mobile, new LoadCallback<Boolean>() {
                        public void handle(Boolean param) {
                        }
                    });
                    ToastUtil.show(self, "正在获取验证码，请注意查收短信");
                }
                break;
            case R.id.login_submit:
                // Sends only when vlidate passes all its checks.
                if (true == vlidate()) {
                    executeReq(null);
                }
                break;
            case R.id.tiaokuan_lable: {
                intent = new Intent(self, WebActivity.class);
                // Opens the terms page bundled in the app's assets inside WebActivity.
                intent.putExtra("url", "file:///android_asset/web/tiaokuan_shanxi.html");
                intent.putExtra("title", "黔出行服务条款");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /** 登录，同 LoginActivity：手机号和验证码换 token 与司机资料 */
    @Override
    protected <T> void executeReq(T reqArgv) {
        try {
            JSONObject param = new JSONObject();
            param.put("action", "userAction");
            param.put("method", "regTaxi");
            param.put("id", mobileEditText.getText().toString());
            param.put("code", codeEditText.getText().toString());
            // The phone number sent as "id" is also parsed to a long and passed as the first
            // argument of XTCPUtil.send.
            XTCPUtil.send(Long.parseLong(param.getString("id")), param, new XTCPUtil.SimpleTcpCallback() {
                @Override
                public void onSuc(String result) throws JSONException {
                    JSONObject jo = new JSONObject(result);
                    // A "taxi" object in the reply marks success. Without it, the server's
                    // errormsg is shown, and optString yields an empty string when that key is
                    // absent.
                    if (jo.has("taxi")) {
                        // getString throws JSONException if "token" is missing, which onSuc
                        // declares and passes on.
                        saveUser(jo.getString("token"), (TaxiBean) TGson.getObject(jo.get("taxi").toString(), TaxiBean.class));
                    } else {
                        ToastUtil.show(self, jo.optString("errormsg"));
                    }
                }

                @Override
                public void error(Throwable e, int errorcode) {
                    ToastUtil.show(self, "网络连接失败,请稍后重新获取验证码");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 存 token 和司机资料（键同 LoginActivity.saveUser）；资料未完善去完善信息，否则启动 MainService 进欢迎页 */
    private void saveUser(String token, TaxiBean taxi) {
        // The token is kept in the session and in the application object.
        session.set("_token", token);
        ((TaxiApp) getApplication()).setToken(token);
        // Flat key/value pairs: even indexes are session keys and odd indexes their values, 14
        // pairs in 28 entries. Both _TAXI_ID and _TAXI_PHONE take taxi.getId().
        String[] kv = {"_TAXI_ID", "" + taxi.getId(), "_TAXI_PHONE", "" + taxi.getId(), "_TAXI_NAME", taxi.getDriverName(),
                "_TAXI_NUMBER", taxi.getTaxiNumber(), "_TAXI_DRIVINGPERMIT", taxi.getDrivingPermit(), "_CITY_ID", taxi.getCityId(),
                "_CITY_NAME", taxi.getCityName(), "_TAXI_COMPANY", taxi.getTaxiCompany(), "_TAXI_COMPANYID", taxi.getCompanyId(),
                "_CAR_COLOR", taxi.getCarColor(), "_AVATAR", taxi.getAvatarUrl(), "_sjlx", taxi.getSjlx(), "_cxmc", taxi.getCxmc(),
                "_cjb", taxi.getCjb()};
        // Steps by two so kv[i] is a key and kv[i + 1] its value; an odd-length array would
        // overrun on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            session.set(kv[i], kv[i + 1]);
        }
        TaxiApp.getInstance().setId(taxi.getId());
        // Sets the driver id in the global TaxiApp and TaxiState before either branch runs.
        TaxiState.Driver.id = taxi.getId();
        // An empty driver name is taken as an unfinished profile, so the user is sent to complete
        // it instead of starting the service.
        if (TextUtils.isEmpty(taxi.getDriverName())) {
            startActivity(new Intent(self, CompleteUsersInfoActivity.class));
        } else {
            try {
                // A city id that does not parse leaves the earlier TaxiState.Driver.cityId in
                // place, and the service still starts with that value.
                TaxiState.Driver.cityId = Integer.parseInt(taxi.getCityId());
                TaxiState.Driver.cityName = taxi.getCityName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // MainService receives the driver id and city id as extras.
            startService(new Intent(self, MainService.class).putExtra("id", taxi.getId()).putExtra("cityId", TaxiState.Driver.cityId));
            startActivity(new Intent(self, WelcomeActivity.class));
        }
        // Finishes in both branches so back navigation cannot return to the login form.
        finish();
    }

    @Override
    protected void handlerPassMsg(int target, Object msg) {}

    /**
     * Checks the phone number, then the terms box, then the code, in that order. Only the first
     * failure is reported with a toast, and the method returns false.
     */
    private boolean vlidate() {

        boolean result = true;
        String phone = mobileEditText.getText().toString();
        String _code = codeEditText.getText().toString();

        boolean isOk = true;
        View errorView = null;
        String errorMsg = null;

        if (!phone.matches(Util.REGEX_MOBILE)) {
            errorMsg = "请输入正确的手机号码";
            ToastUtil.show(self, errorMsg);
            result = false;
        } else if (!tiankuan_cb.isChecked()) {
            ToastUtil.show(self, "请勾选服务条款");
            result = false;
        } else if (TextUtils.isEmpty(_code)) {
            // An empty code is cleared, focused and shaken to point the user at it.
            codeEditText.setText("");
            codeEditText.selectAll();
            codeEditText.requestFocus();
            codeEditText.startAnimation(AnimationUtils.loadAnimation(self, R.anim.shake));
            ToastUtil.show(self, "请输入正确的验证码");
            result = false;
        } else if (!isOk) {
            submitButton.setEnabled(true);
            ToastUtil.show(self, errorMsg);
            errorView.requestFocus();
            errorView.startAnimation(AnimationUtils.loadAnimation(self, R.anim.shake));
            if (errorView instanceof EditText) {
                ((EditText) errorView).selectAll();
            }
            result = false;
        }

        return result;
    }

    //获取手机号码
    private void getLinePhoneNum(){
        try {
           // getLine1Number may need a permission or return null; any exception is caught below,
           // and the field is left empty.
           TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
           String mobile = tm.getLine1Number();
            if(null!=mobile){
                // Drops any prefix before the first '1', such as a "+86" country code, which holds
                // no '1'. The rest must still match REGEX_MOBILE before it fills the field.
                int index = mobile.indexOf("1");
                if(index>=0){
                    mobile = mobile.substring(index);
                    if(mobile.matches(Util.REGEX_MOBILE)){
                        mobileEditText.setText(mobile);
                    }
                }
            }
        } catch (Exception e) {
            ETLog.d(TAG,"在线获取手机号失败");
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
