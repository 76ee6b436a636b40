/*
 * Shows the fare breakdown of a metered order and lets the driver add extra charges before
 * confirming. The constructor takes a PriceBean whose five fee fields are in cents, shows each in
 * yuan and shows their sum as the total. A shared TextWatcher on tingche, qita, guolu and gaosu
 * rebuilds the total as that base sum plus the four typed amounts. The left button confirms only
 * when the total is at least 0.01. Afterwards getPriceBean returns the four extras and the total,
 * all converted back to cents.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.GetPriceBean;
import cn.com.valmevo.qcxtaxisj.bean.PriceBean;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

import com.xc.lib.utils.Tools;

/**
 * 计价dialog
 */

public class PriceDialog extends Dialog {
    private Context context;

    public interface DialogCallBack {
        void cancall();

        void callback();
    }

    /**
     * Supplies the base fees in cents; it is read only while initview runs.
     */
    private PriceBean bean;

    private TextView left;
    private TextView right;
    private TextView all;
    private EditText tingche;
    private EditText qita;
    private EditText guolu;
    private EditText gaosu;
    private TextView licheng;
    private TextView disu;
    private TextView yuantu;
    private TextView yejian;
    private TextView qibu;

    public PriceDialog(Context context, int themeResId, PriceBean bean, DialogCallBack callBack) {
        super(context, themeResId);
        this.bean = bean;
        this.context = context;

        initview(callBack);
    }

    private void initview(final DialogCallBack callBack) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.price_dialog, null);
        left = (TextView) view.findViewById(R.id.left);
        this.right = (TextView) view.findViewById(R.id.right);
        all = (TextView) view.findViewById(R.id.price_all);
        licheng = (TextView) view.findViewById(R.id.licheng);
        disu = (TextView) view.findViewById(R.id.disu);
        yuantu = (TextView) view.findViewById(R.id.yuantu);
        yejian = (TextView) view.findViewById(R.id.yejian);
        qibu = (TextView) view.findViewById(R.id.qibu);
        tingche = (EditText) view.findViewById(R.id.tingche);

        qita = (EditText) view.findViewById(R.id.qita);
        guolu = (EditText) view.findViewById(R.id.guolu);
        gaosu = (EditText) view.findViewById(R.id.gaosu);
        // Half the measured height goes to both background builders as their width argument, so
        // the backgrounds follow the button height.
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
                PriceDialog.this.dismiss();
            }
        });

        this.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 计费
                 */
                if (getTextView(all) >= 0.01) {
                    callBack.callback();
                    PriceDialog.this.dismiss();
                } else {
                    ToastUtil.show(context, "请检查金额是否正确！");
                }

            }
        });
        // Each base fee is shown with two decimals, e.g. a getQbj value of 1300 becomes "13.00".
        qibu.setText(String.format("%.2f", bean.getQbj() / 100.0));
        licheng.setText(String.format("%.2f", bean.getLcf() / 100.0));
        disu.setText(String.format("%.2f", bean.getDsf() / 100.0));
        yuantu.setText(String.format("%.2f", bean.getYtf() / 100.0));
        yejian.setText(String.format("%.2f", bean.getYjf() / 100.0));
        // Base total in cents, fixed at construction; every recompute starts again from this
        // value, so re-editing a field replaces its earlier amount rather than adding it twice.
        int allprice = bean.getDsf() + bean.getLcf() + bean.getQbj() + bean.getYjf() + bean.getYtf();
        // Locale.US keeps a dot separator, since getTextView and getPriceBean parse this label
        // with Double.parseDouble.
        all.setText(String.format(Locale.US, "%.2f", allprice / 100.0));
        licheng.setText(String.format("%.2f", bean.getLcf() / 100.0));
        Log.i("PriceDialog", all.getText() + "============>" + allprice / 100.0);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits refresh the total only while the label shows at least 0.01; with a base
                // sum of 0 the label stays at 0.00.
                if (getTextView(all) >= 0.01) {
                    setAllMoney(allprice);
                }

            }
        };
        tingche.addTextChangedListener(tw);
        qita.addTextChangedListener(tw);
        guolu.addTextChangedListener(tw);
        gaosu.addTextChangedListener(tw);
        setContentView(view);

    }


    /**
     * Adds the typed extras in yuan to the base converted from cents: with allprice 2500, tingche
     * "5" and guolu ".5", the label becomes "30.50"; empty or unparseable fields count as 0.
     */
    private void setAllMoney(int allprice) {
        double tiches = getNumber(tingche);
        double qitas = getNumber(qita);
        double gaosus = getNumber(gaosu);
        double lqs = getNumber(guolu);
        double alls = allprice / 100.0 + tiches + qitas + gaosus + lqs;
        all.setText(String.format(Locale.US, "%.2f", alls));

    }


    private double getNumber(EditText et) {
        double d = 0;
        try {
            d = Double.parseDouble(change(et.getText().toString()));
        } catch (Exception e) {

        }
        return d;
    }

    /**
     * Same parsing as getNumber but for a label; returns 0 for text Double.parseDouble rejects.
     */
    private double getTextView(TextView et) {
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
     * Each field is converted to cents with Math.round, so double error such as 0.29 * 100 =
     * 28.999999999999996 still yields 29. zfy comes from the total label, so it matches what the
     * driver saw. Text that still fails parsing after change throws here.
     */
    public GetPriceBean getPriceBean() {
        GetPriceBean bean = new GetPriceBean();
        bean.setTcf((int) Math.round(Double.parseDouble(change(tingche.getText().toString())) * 100));
        bean.setGlf((int) Math.round(Double.parseDouble(change(guolu.getText().toString())) * 100));
        bean.setQtf((int) Math.round(Double.parseDouble(change(qita.getText().toString())) * 100));
        bean.setGsf((int) Math.round(Double.parseDouble(change(gaosu.getText().toString())) * 100));
        bean.setZfy((int) Math.round(Double.parseDouble(change(all.getText().toString())) * 100));
        return bean;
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
