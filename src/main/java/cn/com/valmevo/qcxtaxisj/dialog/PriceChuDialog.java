/*
 * Collects taxi fare parts typed by the driver and confirms them. A shared TextWatcher on the
 * xingchef and other fields writes their sum into the heji label whenever either is at least 0.01;
 * tingche is neither watched nor summed. The left button calls callback and dismisses only if
 * xingchef or other is at least 0.01, and the right button calls canlcallback and dismisses. The
 * caller then reads each field in cents through getprice, getxingchef and getotherprice.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import com.xc.lib.utils.Tools;

/**
 * 出租车订单出租车金额dialog
 */

public class PriceChuDialog extends Dialog {
    private Context context;

    public interface chucallback {
        void canlcallback();

        void callback();
    }

    private TextView left;
    private TextView right;
    private EditText tingche;
    private EditText xingchef;
    private EditText other;
    private TextView heji;

    public PriceChuDialog(Context context, int themeResId, final chucallback callback) {
        super(context, themeResId);
        this.context = context;
        initview(callback);
    }

    public PriceChuDialog(Context context) {
        super(context);
    }

    private void initview(final chucallback callback) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.price__chu_dialog, null);
        left = (TextView) view.findViewById(R.id.left);
        this.right = (TextView) view.findViewById(R.id.right);
        tingche = (EditText) view.findViewById(R.id.tingche);
        xingchef = (EditText) view.findViewById(R.id.xingchef);
        other = (EditText) view.findViewById(R.id.other);
        heji = (TextView) view.findViewById(R.id.heji);
        // One watcher instance serves both fields, so editing either one refreshes the same total.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When both fields drop below 0.01, heji keeps its last total instead of showing
                // 0.00.
                if (getNumber(xingchef) >= 0.01 || getNumber(other) >= 0.01) {
                    setAllMoney();
                }

            }
        };
        this.xingchef.addTextChangedListener(tw);
        other.addTextChangedListener(tw);
        // Half the measured height goes to both background builders as their width argument, so
        // the backgrounds follow the button height.
        Tools.getViewSize(left, new Tools.ViewSizeListener() {
            @Override
            public void onSize(int width, int height) {
                left.setBackground(getYellowBg(height / 2));
                right.setBackground(getGrayBg(height / 2));
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.canlcallback();
                PriceChuDialog.this.dismiss();
            }
        });
        this.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is an OR, so one nonzero fare part is enough to confirm, and tingche
                // plays no part in it.
                if (getNumber(xingchef) >= 0.01 || getNumber(other) >= 0.01) {
                    callback.callback();
                    PriceChuDialog.this.dismiss();
                } else {
                    ToastUtil.show(context, "输入正确的金额");
                }

            }
        });
        setContentView(view);

    }


    /**
     * Unparseable fields count as 0; for example xingchef "30" and other ".5" give "30.50元".
     */
    private void setAllMoney() {
        double xingc = getNumber(xingchef);
        double qitas = getNumber(other);

        double alls = xingc + qitas;

        heji.setText(String.format("%.2f", alls) + "元");
    }


    /**
     * Returns 0 instead of throwing when Double.parseDouble rejects the text, such as "1..2".
     */
    private double getNumber(EditText et) {
        double d = 0;
        try {
            d = Double.parseDouble(change(et.getText().toString()));
        } catch (Exception e) {

        }
        return d;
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

    /**
     * Returns the tingche amount in cents, e.g. "8.5" gives 850, with Math.round removing the
     * double error of the multiplication; unlike getNumber, text that still fails parsing after
     * change throws NumberFormatException.
     */
    public int getprice() {
        return (int) Math.round(Double.parseDouble(change(tingche.getText().toString())) * 100);
    }

    public int getxingchef() {
        return (int) Math.round(Double.parseDouble(change(xingchef.getText().toString())) * 100);

    }

    public int getotherprice() {
        return (int) Math.round(Double.parseDouble(change(other.getText().toString())) * 100);

    }

    /**
     * Prepares text for Double.parseDouble: empty becomes "0" and ".5" becomes "0.5"; other text
     * passes unchanged.
     */
    private String change(String str) {
        if (str.equals("")) {
            str = "0";
        } else if (str.startsWith(".")) {
            str = "0" + str;
        }
        return str;
    }
}
