/*
 * A FrameLayout that inflates a layout holding a text view and an image view and turns clicks on
 * them into loadingViewOnClick calls, 0 for the text and 1 for the image. Only the constructor
 * that takes an AttributeSet, used when the view is inflated from XML, builds the children.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.util.Util;

public class CustomLoadingView extends FrameLayout {

    private Context ctx;
    View view;
    TextView lv_text;
    ImageView lv_img;
    LoadingViewListener mListener;

    public ImageView getLv_img() {
        return lv_img;
    }

    public TextView getLv_text() {
        return lv_text;
    }

    /**
     * Inflates nothing, so with this constructor both getters return null.
     */
    public CustomLoadingView(Context context) {
        super(context);
        ctx = context;
    }


    public interface LoadingViewListener {
        void loadingViewOnClick(int type);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        /**
         * 载入UI
         */
        view = LayoutInflater.from(ctx).inflate(R.layout.loading_view, null);
        addView(view);
        lv_text = (TextView) Util.findView(R.id.lv_text, view);
        lv_img = (ImageView) Util.findView(R.id.lv_img, view);
        lv_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is a package-visible field and has to be assigned before the first
                // click reaches here.
                mListener.loadingViewOnClick(0);
            }
        });
        lv_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.loadingViewOnClick(1);
            }
        });
    }
}
