/*
 * Collects a prepaid card number and password, plus a face value chosen in a radio group, and
 * submits them as a recharge through AcountData.prepaidCardRecharge. The face value is preselected
 * from the launching intent's "fee" extra. Both text fields reformat themselves with space
 * separators while the user types. Pressing OK validates the fields, shows a confirmation that
 * highlights the chosen value, and only then sends the request behind a non-cancelable progress
 * dialog, with the separators stripped. Cancel and Back share one confirmation path that finishes
 * the activity, and a successful recharge posts an event-bus notification before closing.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.custom.ProgressDialog;
import cn.com.valmevo.qcxtaxisj.datas.AcountData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

/**
 * 充值卡充值
 */
public class RechargeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    TextView notice;

    EditText etNumber;
    EditText etPwd;

    RadioGroup rdValues;
    TextView btnOk;
    TextView btnCancel;

    CheckBox cbTogglePwd;

    /**
     * Separator that the text watchers insert into both fields; go() removes it again before the
     * values are passed to AcountData.
     */
    final String fill = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        initView();
        // Must run after initView, because it writes to notice, which initView looks up last.
        initData();
    }

    private void initData() {
        notice.setText(R.string.recharge_lable_top1);
        SpannableString ss = new SpannableString(getString(R.string.recharge_lable_top2));
        // The red colour covers the whole second string only; it is appended after the uncoloured
        // first string, so the notice shows plain text followed by red text.
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        notice.append(ss);
    }

    private void initView() {
        rdValues = (RadioGroup) findViewById(R.id.recharge_radiogroup);
        rdValues.setOnCheckedChangeListener(this);
        // Runs as soon as rdValues is found, because setFee checks buttons in it; a missing extra
        // yields 0, which setFee maps to the 30 button.
        setFee(getIntent().getIntExtra("fee", 0));

        etNumber = (EditText) findViewById(R.id.recharge_number);
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // The watcher is detached before setText, because setText would otherwise call
                    // afterTextChanged again and loop; it is reattached after the cursor is
                    // placed.
                    etNumber.removeTextChangedListener(this);
                    // Old separators are stripped first so the value is regrouped from the bare
                    // characters, and an edit to an already spaced value does not pile up extra
                    // spaces.
                    String content = s.toString().replace(fill, "");
                    etNumber.setText(Util.formatText(content, fill, 3, 4, 4, 4));
                    // Replacing the text moves the cursor, so it is put back at the end; an edit
                    // made in the middle of the text therefore also leaves the cursor at the end.
                    etNumber.setSelection(etNumber.length());
                    etNumber.addTextChangedListener(this);
                }
            }
        });

        etPwd = (EditText) findViewById(R.id.recharge_pwd);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Same treatment as the card number, with the same grouping arguments passed
                    // to Util.formatText.
                    etPwd.removeTextChangedListener(this);
                    String content = s.toString().replace(fill, "");
                    etPwd.setText(Util.formatText(content, fill, 3, 4, 4, 4));
                    etPwd.setSelection(etPwd.length());
                    etPwd.addTextChangedListener(this);
                }
            }
        });

        btnOk = (TextView) findViewById(R.id.recharge_ok);
        btnOk.setOnClickListener(this);
        btnCancel = (TextView) findViewById(R.id.recharge_cancel);
        btnCancel.setOnClickListener(this);

        cbTogglePwd = (CheckBox) findViewById(R.id.toggle_pwd);
        cbTogglePwd.setOnCheckedChangeListener(this);

        // Looked up last in initView, so nothing before this point may touch notice.
        notice = (TextView) findViewById(R.id.recharge_desc);
    }

    /**
     * Only cbTogglePwd is registered with this listener. Checked selects the hidden password
     * variation in the default typeface; unchecked selects the visible variation in bold.
     * setInputType can move the cursor, hence the setSelection afterwards.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //密文
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPwd.setTypeface(Typeface.DEFAULT);
        } else {
            //明文
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPwd.setTypeface(Typeface.DEFAULT_BOLD);
        }
        etPwd.setSelection(etPwd.length());
    }

    /**
     * Nothing to do here, because getFee reads the checked button only when it is needed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onClick(View v) {
        // The views are compared by identity against the stored button references.
        if (v == btnOk) {
            // The action code is recorded before validation, so every press is logged, even one
            // that fails check().
            BehaviorUtil.putAction(12001);
            if (check()) {
                confirm();
            }
        } else if (v == btnCancel) {
            BehaviorUtil.putAction(12002);
            cancel();
        }
    }

    /**
     * The confirmation message ends with the current face value, enlarged 1.2 times and shown in
     * red. Only the positive choice calls go(); the negative choice passes a null callback and
     * simply returns to the form.
     */
    private void confirm() {
        SpannableStringBuilder sb = new SpannableStringBuilder("请注意正确选择充值卡面额，以免造成充值卡报废\r\n当前选择充值卡面额为:");
        SpannableString ss = new SpannableString(getFee() + "元");
        ss.setSpan(new RelativeSizeSpan(1.2f), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);
        Window.confirm(self, sb, "继续充值", "返回修改", new Callback<Object>() {
            @Override
            public void handle(Object param) {
                go();
            }
        }, null);
    }

    /**
     * Validates the raw field text, separators included. The card number is checked first, so only
     * the first failing field is reported. A value shorter than 2 characters fails: "1" is
     * rejected and "12" passes.
     */
    private boolean check() {
        View errorView = null;
        String errorMsg = null;
        String number = etNumber.getText().toString();
        String pwd = etPwd.getText().toString();

        if (TextUtils.isEmpty(number) || number.length() < 2) {
            errorView = etNumber;
            errorMsg = "卡号格式不正确";
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 2) {
            errorView = etPwd;
            errorMsg = "密码格式不正确";
        }

        boolean valid = true;

        if (errorView != null) {
            valid = false;
            ToastUtil.show(self, errorMsg);
            errorView.requestFocus();
            errorView.startAnimation(AnimationUtils.loadAnimation(self, R.anim.shake));
            if (errorView instanceof EditText) {
                ((EditText) errorView).selectAll();
            }
            // On a password error the toggle is unchecked, which through onCheckedChanged switches
            // the field to visible text so the user can see what was typed.
            if (errorView == etPwd) {
                cbTogglePwd.setChecked(false);
            }
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it goes through the same confirmation as the
        // cancel button.
        cancel();
    }

    private void cancel() {
        Window.confirm(self, "确定取消购买?", new Callback<Object>() {
            @Override
            public void handle(Object param) {
                finish();
            }
        });
    }

    /**
     * Sends the recharge request and reports its outcome in a dialog.
     */
    private void go() {
        final ProgressDialog pd = new ProgressDialog(self);
        pd.setTitle(R.string.dialog_title);
        pd.setMessage("操作进行中，请稍后...");
        // The dialog cannot be dismissed by the user while the request runs; it is closed in
        // complete().
        pd.setCancelable(false);
        pd.show();

        // Separators are removed so that only the typed characters are sent; for example "123
        // 4567" becomes "1234567".
        String number = etNumber.getText().toString().replace(fill, "");
        String pwd = etPwd.getText().toString().replace(fill, "");
        // The face value is read at send time and is 0 if no button is checked.
        int fee = getFee();
        new AcountData().prepaidCardRecharge(number, pwd, fee, 60000L, new LoadCallback<AcountData.PaymentStatus>() {
            @Override
            public void handle(final AcountData.PaymentStatus param) {
                String msg = null;
                // A timeout status uses the shared network-timeout string, and any status other
                // than success or timeout gets the generic failure text.
                switch (param) {
                    case success:
                        msg = "购买成功";
                        break;
                    case timeout:
                        msg = getString(R.string.error_net_timeout);

                        break;
                    default:
                        msg = "购买失败，可能是网络问题";
                        break;

                }
                Window.confirm(self, msg, new Callback<Object>() {
                    @Override
                    public void handle(Object o) {
                        // Only success posts the state-change event and closes the screen; after a
                        // failure the form stays filled so the user can retry.
                        if (param == AcountData.PaymentStatus.success) {
                            EventBus.getInstance().notifyObservers("taxi_realtime_state_change");
                            finish();
                        }
                    }
                });
            }

            @Override
            public void complete() {
                // The progress dialog is dismissed here rather than in handle or error.
                super.complete();
                pd.dismiss();
            }

            @Override
            public void error(Throwable e) {
                super.error(e);
                // ETException messages are shown as they are; any other throwable is reported with
                // the network-timeout text.
                if (e instanceof ETException) {
                    Window.alert(self, e.getMessage());
                } else {
                    Window.alert(self, getString(R.string.error_net_timeout));
                }
            }
        });

    }

    /**
     * Maps the checked button to its face value: 30, 50 or 100. With no button checked, or an
     * unknown id, the result is 0.
     */
    private int getFee() {
        int fee;
        switch (rdValues.getCheckedRadioButtonId()) {
            case R.id.recharge_radio_30:
                fee = 30;
                break;
            case R.id.recharge_radio_50:
                fee = 50;
                break;
            case R.id.recharge_radio_100:
                fee = 100;
                break;
            default:
                fee = 0;
        }
        return fee;
    }

    /**
     * Both 0 and 30 select the 30 button. Any other value, such as 20, checks nothing and leaves
     * the group as the layout set it.
     */
    private void setFee(int fee) {
        switch (fee) {
            case 30:
            case 0:
                rdValues.check(R.id.recharge_radio_30);
                break;
            case 50:
                rdValues.check(R.id.recharge_radio_50);
                break;
            case 100:
                rdValues.check(R.id.recharge_radio_100);
                break;
        }
    }
}
