/*
 * Shows a message in a dialog that dismisses itself five seconds later. Each call first clears any
 * pending dismissal, so the latest message always gets the full five seconds.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.widget.CommonDialog;

public class ToastDialog extends CommonDialog {
    long time=0;
    long nowtime=0;
    TextView textView;
    private Context context;
    Handler handler=new Handler();

    public ToastDialog(Context context) {
        super(context, R.layout.toast_layout, R.style.MyDialog);
        this.context = context;
    }

    public void showDialog(String s){
        textView= (TextView) findViewById(R.id.toast_text);
        textView.setText(s);
        show();
        // Without this, an earlier call's pending dismiss could close a newer message early.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },5000);
    }

    @Override
    public void initListener() {

    }
}
