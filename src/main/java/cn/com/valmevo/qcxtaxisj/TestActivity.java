/*
 * Starts a single-button screen that runs a Baidu navigation route plan between two fixed points.
 * onCreate initializes the navigation helper before the button can be pressed, so navi always runs
 * after init. The callback only logs whether the route plan succeeded or failed.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.util.BaiDuNaviUtil;
import cn.com.valmevo.qcxtaxisj.util.SysDeug;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * Test
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaiDuNaviUtil.init(TestActivity.this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        Button btn = new Button(this);
        btn.setText("开始导航");
        relativeLayout.addView(btn);
        setContentView(relativeLayout);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navi();
            }
        });
    }

    private void navi() {
        // Both nodes use BD09_MC coordinates, so the values are in the projected coordinate
        // system, not in degrees.
        BNRoutePlanNode sNode = new BNRoutePlanNode(12947471.0, 4846474.0, "百度大厦", null,
                                                    BNRoutePlanNode.CoordinateType.BD09_MC);
        BNRoutePlanNode eNode = new BNRoutePlanNode(12958160.0, 4825947.0, "北京天安门", null,
                                                    BNRoutePlanNode.CoordinateType.BD09_MC);
        BaiDuNaviUtil.routeplanToNavi(TestActivity.this, sNode, eNode, new Callback<String>() {
            @Override
            public void handle(String res) {
                SysDeug.logD("导航成功");
            }
            @Override
            public void error(Throwable e) {
                // Calls the base error handling before logging the failure.
                super.error(e);
                SysDeug.logD("导航失败");
            }
        });
    }
}
