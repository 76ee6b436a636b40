/*
 * Collects a driver's name, ID number and bank card and submits a withdrawal of an amount passed
 * in by the starting Intent. onCreate reads the week id and amount extras, shows the amount, and
 * asks the server (haveWathdrawMessage) for stored details to prefill the form. The submit button
 * runs tixian(), which checks the fields in order and stops at the first failure with a toast. It
 * then calls gettixian() with the amount in hundredths of the shown unit. On a success reply,
 * getbean() rebuilds the form as a TiXianBean for TiXianWanChengActivity.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.TiXianBean;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.numCheck.BankCardCheck;
import cn.com.valmevo.qcxtaxisj.numCheck.CheckIDFormat;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONObject;

public class TiXianActivity extends BaseActivity implements View.OnClickListener{
  private ImageButton map_title_leftbtn;
  private EditText mEt_name,mEt_shenfenz,mEt_yinhangk;
  private TextView mEt_tixianjine;
  private Button mBtn_tixian;
  /**
   * Available amount as the text of an integer, 100 times the shown value; init parses it with
   * Integer.valueOf and tixian uses it as the upper limit.
   */
  private String ketimonery;
  /**
   * Defaults to 0 when the "id" extra is absent; it is sent as the weekId string on submit.
   */
  private long weekid;
  private ProgressDialog mProgressDialog;
  private int moneyNumber;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tixian);
    session = new SessionAdapter(this);
    // Both extras fall back to 0, so a missing amount shows as 0 and any positive withdrawal is
    // then rejected as too large.
    weekid=getIntent().getLongExtra("id", 0);
    moneyNumber = getIntent().getIntExtra("moneyNumber", 0);
    // MoneyListAdapter sends the week's amount as the int "moneyNumber" instead.
    ketimonery = getIntent().hasExtra("ketimonery") ? getIntent().getStringExtra("ketimonery") : String.valueOf(moneyNumber);
    init();
    // Must run after init, because the reply is written into the EditText fields that init looks
    // up.
    getiscuanzai(TaxiState.Driver.id);
    mProgressDialog = new ProgressDialog(this);
    mProgressDialog.setMessage("提交中...");

  }


  @Override
  protected void onResume() {
    super.onResume();


  }

  private void init(){
    map_title_leftbtn= (ImageButton) findViewById(R.id.map_title_leftbtn);
    mEt_name= (EditText) findViewById(R.id.et_name);
    mEt_shenfenz= (EditText) findViewById(R.id.et_shenfenz);
    mEt_yinhangk= (EditText) findViewById(R.id.et_yinhangk);
    mEt_tixianjine= ( EditText ) findViewById(R.id.et_tixianjine);
    mBtn_tixian= (Button) findViewById(R.id.btn_tixian);
    // Example: ketimonery "12345" is shown as 12345 / 100.0 = 123.45 after formatting with "#.##".
    String monery = cn.com.valmevo.qcxtaxisj.util.Util.getDecimal("#.##", false, Integer.valueOf(ketimonery) / 100.0);
    mEt_tixianjine.setText(monery);
    map_title_leftbtn.setOnClickListener(this);
    mBtn_tixian.setOnClickListener(this);
  }


 /**
  * Checks name, ID number, bank card and amount in that order, and only a fully valid form reaches
  * gettixian.
  */
 private void tixian(){
   String name=mEt_name.getText().toString();
   String shenfenz=mEt_shenfenz.getText().toString();
   String yinhangka=mEt_yinhangk.getText().toString();
   String tixianjine=mEt_tixianjine.getText().toString().trim();
    if (TextUtils.isEmpty(name)) {
      ToastUtil.show(TiXianActivity.this, "请输入姓名");

    } else if (TextUtils.isEmpty(shenfenz)) {
      ToastUtil.show(TiXianActivity.this, "请输入身份证号");
    } else {
      try {
        // If IDCardValidate throws, the exception is only printed and checking moves on to the
        // bank card.
        if(!CheckIDFormat.IDCardValidate(shenfenz)){
          ToastUtil.show(TiXianActivity.this, "请输入正确的身份证号");
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (TextUtils.isEmpty(yinhangka)) {
        ToastUtil.show(TiXianActivity.this, "请输入银行卡号");
      } else {
        if(!BankCardCheck.checkBankCard(yinhangka)){
          ToastUtil.show(TiXianActivity.this, "请输入正确的卡号");
          return;
        }
        if("".equals(tixianjine)||tixianjine==null){
          ToastUtil.show(TiXianActivity.this, "请输入提现金额");
        }else{
          String tixian;
          int tx;
          int kt;
          try {
            // Converts the shown amount back to hundredths so it compares in the same unit as
            // ketimonery. Example: "123.45" becomes 12345. Integer.parseInt needs the formatted
            // text to be a whole number; otherwise the catch shows the amount toast and returns.
            tixian = cn.com.valmevo.qcxtaxisj.util.Util.getDecimal("#.##", false, Double.valueOf(tixianjine) * 100.0);
            String keti = cn.com.valmevo.qcxtaxisj.util.Util.getDecimal("#.##", false, Double.valueOf(ketimonery));
            tx= Integer.parseInt(tixian);
            kt= Integer.parseInt(keti);
          } catch (NumberFormatException e) {
            ToastUtil.show(TiXianActivity.this, "请输入正确提现金额");
            return;
          }
          // Zero or negative amounts get the "enter amount" toast, and anything above the
          // available kt gets the "correct amount" toast.
          if (tx<=0){
            ToastUtil.show(TiXianActivity.this, "请输入提现金额");
          }else if(tx>kt){
            ToastUtil.show(TiXianActivity.this, "请输入正确提现金额");
          }else{
            gettixian(TaxiState.Driver.id,yinhangka,name,Integer.parseInt(tixian),shenfenz,String.valueOf(weekid));

          }

        }


      }
    }
  }

  /**
   * Reads the fields again when called. In the success callback, it therefore reflects the form at
   * the time of the reply, not at submit.
   */
  private TiXianBean getbean(){
    String name=mEt_name.getText().toString();
    String shenfenz=mEt_shenfenz.getText().toString();
    String yinhangka=mEt_yinhangk.getText().toString();
    String tixianjine=mEt_tixianjine.getText().toString();
    TiXianBean bean=new TiXianBean();
    bean.setName(name);
    bean.setShenfenz(shenfenz);
    bean.setYinhangka(yinhangka);
    String tixian = cn.com.valmevo.qcxtaxisj.util.Util.getDecimal("#.##", false, Double.valueOf(tixianjine) * 100.0);
    bean.setTixianjine(Integer.parseInt(tixian));
    bean.setWeekid(String.valueOf(weekid));

    return bean;
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.map_title_leftbtn:
        finish();
        break;
      case R.id.btn_tixian:
        tixian();
        break;
    }

  }

  /**
   * Each of the four keys is read with getString, so if any one is missing the parse throws and
   * nothing is prefilled.
   */
  private void getiscuanzai(long taxiId ) {
    try{
      JSONObject param=new JSONObject();
      param.put("action","withdrawAction");
      param.put("method","haveWathdrawMessage");
      param.put("taxiId",taxiId) ;

      XTCPUtil.send(param,new XTCPUtil.XNetCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuc(String result) {
          try {
            JSONObject object=new JSONObject(result);
            int error=object.getInt("error");
            String bankid=object.getString("bankId");
            String idcard=object.getString("idCard");
            String name=object.getString("name");
            String kaihuhang=object.getString("bankAccount");
            setiscun(error,bankid,idcard,name,kaihuhang);
          } catch (Exception e) {
            e.printStackTrace();

          }

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void error(Throwable e, int errorcode) {

        }

      });

    }catch (Exception e){
      e.printStackTrace();
    }

  }

  /**
   * Only error code 0 fills the fields; any other code leaves the form as the user typed it.
   */
  private void setiscun(int error,String bankid,String idcard,String name,String kaihuhang){
    switch (error){
      case 0:
        mEt_name.setText(name);
        mEt_shenfenz.setText(idcard);
        mEt_yinhangk.setText(bankid);
        break;
    }


  }

/**
 * Shows the progress dialog before sending. Adds the session "_token" and terminal 1 to the
 * withdrawal fields, and the callbacks decide whether to open the completion screen.
 */
private void gettixian(long taxiId,String driverBankId,String TaxiName,int txMoney,String IDNumber,String weekId){
    mProgressDialog.show();
    try {
      JSONObject param=new JSONObject();
      param.put("action","withdrawAction");
      param.put("method","saveWithdraw");
      param.put("taxiId",taxiId);
      param.put("driverBankId",driverBankId);
      param.put("TaxiName",TaxiName);
      param.put("txMoney",txMoney);
      param.put("IDNumber",IDNumber);
      param.put("weekId",weekId);

      String token=session.get("_token");
      param.put("token",token);
      Integer terminalNum = 1;
      param.put("terminal",terminalNum);
      XTCPUtil.send(param,new XTCPUtil.XNetCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuc(String result) {
          try {
            JSONObject jsonObject=new JSONObject(result);
            int error=jsonObject.getInt("error");
            // Success dismisses the dialog, passes the shown amount text and a fresh bean to the
            // completion screen, and finishes this screen so back does not return to the form.
            if(error==0){
              mProgressDialog.dismiss();
              Intent intent=new Intent(TiXianActivity.this,TiXianWanChengActivity.class);
              intent.putExtra("tixian",mEt_tixianjine.getText().toString());
              intent.putExtra("bean",getbean());
              startActivity(intent);
              finish();
            }else if(501 == error){
              // Code 501 is handled by Util.validationFail with the vFails string resource, not by
              // the generic failure toast.
              Util.validationFail(self, getResources().getString(R.string.vFails));
            }else{
              ToastUtil.show(TiXianActivity.this,"提交失败");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onComplete() {
          // Closes the dialog whatever the outcome of the reply.
          mProgressDialog.cancel();
        }

        @Override
        public void error(Throwable e, int errorcode) {
          ToastUtil.show(TiXianActivity.this,"提交失败");
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
      // The request was never sent, so no callback will close the dialog; it is closed here.
      mProgressDialog.cancel();
    }
}


}
