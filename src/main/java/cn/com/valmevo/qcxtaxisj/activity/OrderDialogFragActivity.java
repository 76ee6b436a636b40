/*
 * Hosts the order dialog as a fragment shown after an alert sound plays. onCreate builds a
 * SoundPool and loads the sound. When loading completes, onLoadComplete plays it at the current
 * music volume, and one second later a Timer thread adds an OrderDialogFragment built from the
 * order and ployType of the last intent stored. onNewIntent only replaces that stored intent, so
 * it shapes the dialog only if it arrives before the timer fires, and onDestroy unloads and
 * releases the pool.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.fragment.OrderDialogFragment;
import cn.com.valmevo.qcxtaxisj.interfaces.OrderDialogListener;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 弹框Fragment.
 */
public class OrderDialogFragActivity extends BaseAppCompatActivity implements OrderDialogListener, SoundPool.OnLoadCompleteListener
{

    private final static String TAG = OrderDialogFragActivity.class.getSimpleName();

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static OrderDialogFragActivity self;

    private OrderDialogFragment dialogFragment;

    private OrderDialogListener mListener;

    public static int count = 0;

    /**
     * Latest intent; the timer task reads its extras when building the fragment, and initRecourse
     * sets it during onCreate.
     */
    private Intent it;

    private SoundPool sp = null;

    private HashMap<Integer, Integer> hm;

    private int sndid;

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        try
        {
            // Kept only when the attached fragment implements OrderDialogListener; any other
            // fragment is ignored.
            mListener = (OrderDialogListener) fragment;
        } catch (Exception e)
        {

        }
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Up to 4 streams on the music stream; the completion listener is set before load so the
        // callback is not missed.
        this.sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        this.sp.setOnLoadCompleteListener(this);
        if (this.sp != null)
        {
            this.sndid = this.sp.load(this, R.raw.sound, 1);
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_d_frag);
        self = this;
        Log.i(TAG, "onCreate");
        count = 0;
        Util.lightOn(self);
        Util.unlockKeyguard(self);
        Util.addActivityList(self);
        this.initRecourse(null);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        this.initData(intent);
    }

    @Override
    protected <T> void initRecourse(T x)
    {
        this.initData(this.getIntent());
    }

    @Override
    protected <T> void initData(T x)
    {
        this.it = (Intent) x;
    }

    @Override
    protected <T> void executeReq(T x)
    {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj)
    {
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        //播放铃声
        AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 最大音量
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC); // 当前音量
        // Plays at the current music volume as a fraction of its maximum, e.g. 9 of 15 gives 0.6
        // on both channels, at priority 1, with no loop and normal rate.
        float volumnRatio = volumnCurrent / audioMaxVolumn;
        sp.play(sndid, volumnRatio, volumnRatio, 1, 0, 1);

        // The fragment is added one second after the sound starts, from the Timer's background
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                int ployType = OrderDialogFragActivity.this.it.getIntExtra("ployType", 0);
                BookBean mBookBean = (BookBean) OrderDialogFragActivity.this.it.getSerializableExtra("order");
                OrderDialogFragActivity.this.dialogFragment = new OrderDialogFragment();
                OrderDialogFragActivity.this.bundle = new Bundle();
                OrderDialogFragActivity.this.bundle.putInt("ployType", ployType);
                OrderDialogFragActivity.this.bundle.putSerializable("order", mBookBean);
                OrderDialogFragActivity.this.dialogFragment.setArguments(OrderDialogFragActivity.this.bundle);
                // Allowing state loss: a screen left within the second still shows the dialog when it comes
                // back, and a destroyed one drops it.
                OrderDialogFragActivity.this.getSupportFragmentManager().beginTransaction()
                        .add(OrderDialogFragActivity.this.dialogFragment, null).commitAllowingStateLoss();
            }
        }, 1000);
    }

    @Override
    public void resultCallback(int code)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Dismisses the dialog fragment if one has been added.
        if (this.dialogFragment != null)
        {
            this.dialogFragment.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The sound is unloaded and the pool released before super.onDestroy.
        this.sp.unload(this.sndid);
        this.sp.release();
        super.onDestroy();
        self = null;
    }

}
