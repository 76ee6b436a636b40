/*
 * Shows a fixed carpool fare for the driver to confirm. The constructor stores the fare in cents
 * and builds the view at once, so the amount is on screen before show is called. The right button
 * calls cancall and dismisses. The left button calls callback and dismisses only when the
 * displayed amount parses to at least 0.01; otherwise it shows a toast. After confirming,
 * getPriceBean reads that same displayed text back and converts it to cents as zfy.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.GetPriceBean;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import com.xc.lib.utils.Tools;

/**
 * 拼车订单计价dialog
 */

public class PoolPriceDialog extends Dialog {
    private Context context;

    public interface PoolPriceCallBack {
        void cancall();

        void callback();
    }

    private TextView left;
    private TextView right;
    private TextView all;
    /**
     * Fare in cents, exactly as passed to the constructor and as returned by getPoolPrice.
     */
    private int price;

    public PoolPriceDialog(Context context, int themeResId, int price, PoolPriceCallBack callBack) {
        super(context, themeResId);
        this.price = price;
        this.context = context;
        initview(callBack);
    }



    private void initview(final PoolPriceCallBack callBack) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.poolpricedialog, null);
        left = (TextView) view.findViewById(R.id.left);
        right = (TextView) view.findViewById(R.id.right);
        all = (TextView) view.findViewById(R.id.price_all);
        // The listener gets the measured size, and half the height is passed to both background
        // builders as their width argument, so the backgrounds follow the button height.
        Tools.getViewSize(left, new Tools.ViewSizeListener() {
            @Override
            public void onSize(int width, int height) {
                left.setBackground(getYellowBg(height / 2));
                right.setBackground(getGrayBg(height / 2));
            }
        });
        this.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.cancall();
                dismiss();
            }
        });

        this.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 计费
                 */
                if (getNumber(all.getText().toString()) >= 0.01) {
                    callBack.callback();
                    dismiss();
                } else {
                    ToastUtil.show(context, "输入正确的金额");
                }

            }
        });


        // Locale.US keeps a dot as the decimal separator, which Double.parseDouble needs when this
        // text is read back; for example 1234 cents shows as "12.34".
        all.setText(String.format(Locale.US, "%.2f", price / 100.0));
        setContentView(view);

    }

    /**
     * Any text Double.parseDouble rejects, such as "1.2.3", yields 0 instead of an exception.
     */
    private double getNumber(String string) {
        double d = 0;
        try {
            d = Double.parseDouble(change(string));
        } catch (Exception e) {

        }
        return d;
    }

    public int getPoolPrice() {
        return price;
    }


    private void setAllMoney(int allprice) {


        all.setText(price / 100 + "");

    }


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

    public GetPriceBean getPriceBean() {
        GetPriceBean bean = new GetPriceBean();
        // Math.round absorbs double error: 0.29 * 100 is 28.999999999999996, which a plain cast
        // would turn into 28 but rounding turns into 29.
        bean.setZfy((int) Math.round(Double.parseDouble(change(all.getText().toString())) * 100));
        return bean;
    }

    /**
     * Prepares text for Double.parseDouble: empty becomes "0" and a leading dot gains a zero, so
     * ".5" becomes "0.5"; any other text passes unchanged.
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
