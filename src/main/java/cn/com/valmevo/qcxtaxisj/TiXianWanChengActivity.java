/*
 * Shows the result of a withdrawal. It displays the name, ID number and bank card from the
 * TiXianBean extra and the amount text from the "tixian" extra. Its only button closes the screen.
 */
package cn.com.valmevo.qcxtaxisj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.bean.TiXianBean;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;

public class TiXianWanChengActivity extends BaseActivity {
  private TiXianBean bean;
  private HeadView headView;
  private TextView tv_name,shenfenz,yanghangka,tixian_jine;
  private Button btn;
  private String ketixian;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tixianwancheng);
    // Must not be null, because initview reads its fields without a check.
    bean= (TiXianBean) getIntent().getSerializableExtra("bean");
    // The amount text exactly as shown on the form, not the hundredths value stored in the bean.
    ketixian=getIntent().getStringExtra("tixian");
    initHead();
    initview();
  }

  private void initHead(){
    headView= (HeadView) findViewById(R.id.headView);
    headView.setTitle("我的钱包");
    headView.setRightIcon(0);
  }
private void initview(){
  tv_name= (TextView) findViewById(R.id.tv_name);
  shenfenz= (TextView) findViewById(R.id.shenfenz);
  yanghangka= (TextView) findViewById(R.id.yanghangka);
  tixian_jine= (TextView) findViewById(R.id.tixian_jine);
  tv_name.setText(bean.getName());
  shenfenz.setText(bean.getShenfenz());
  yanghangka.setText(bean.getYinhangka());
  tixian_jine.setText(ketixian);
  btn= (Button) findViewById(R.id.btn);
  btn.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
    }
  });
}
}
