/*
 * Prompts the driver to bind a bank card. The constructor sets the layout before initview, because
 * Dialog.findViewById searches the content view and would find nothing earlier. Only the left
 * button gets a listener: it starts BangDingYHKActivity from the stored context and dismisses the
 * dialog.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BangDingYHKActivity;
import cn.com.valmevo.qcxtaxisj.R;

import com.xc.lib.utils.Tools;

/**
 * 绑卡dialog
 */
public class QianBaoDialog extends Dialog {
    private Context context;

    public QianBaoDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.qianbaodialog);
        initview();
    }

    private TextView left;
    private TextView right;
    private TextView tv_name;

    private void initview() {
        tv_name=(TextView)findViewById(R.id.tv_name);
        // The notice text is set in code, so it replaces whatever the layout defines for this
        // view.
        tv_name.setText("1   出租车为平台自动打款 \n2  乘客支付车费6小时内，车费自动汇款入您指定的银行卡内" +
                " \n3   自动打卡，请先绑定银行卡");
        left = (TextView) findViewById(R.id.left);
        // Half the measured height goes to getYellowBg as its width argument, so the background
        // follows the button height.
        Tools.getViewSize(left, new Tools.ViewSizeListener() {
            @Override
            public void onSize(int width, int height) {
                left.setBackground(getYellowBg(height / 2));
            }
        });
        this.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context passed to the constructor launches the activity, and the dialog is
                // dismissed only after the start call returns.
                Intent intent = new Intent(context, BangDingYHKActivity.class);
                context.startActivity(intent);
                QianBaoDialog.this.dismiss();

            }
        });


    }


    private Drawable getYellowBg(int width) {
        Bitmap map = BitmapRadiusUtil.createBg(1, width, 0, Color.parseColor("#FFB628"), null);
        Bitmap map1 = BitmapRadiusUtil.createBg(1, width, 0, Color.parseColor("#FF8C00"), null);
        return BitmapRadiusUtil.getDrawable(map, map1);
    }

    private Drawable getGrayBg(int width) {
        Bitmap map = BitmapRadiusUtil.createBg(1, width, 0, Color.parseColor("#D5D2CD"), null);
        Bitmap map1 = BitmapRadiusUtil.createBg(1, width, 0, Color.parseColor("#696969"), null);
        return BitmapRadiusUtil.getDrawable(map, map1);
    }


}
