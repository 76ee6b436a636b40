/*
 * Shows a full-screen camera preview, switches between front and back cameras, takes pictures and
 * lets the user browse saved images. The camera's lifetime follows the preview surface:
 * surfaceCreated opens it through the CameraInterface singleton, which reports back through
 * cameraHasOpened to start the preview, and surfaceDestroyed stops it. A captured bitmap is saved
 * as a jpg under FileManager.imagePath and opened in PreviewActivity. When PreviewActivity, or the
 * image list, returns result code 1 with a path, this activity finishes with RESULT_OK and hands
 * that path to its caller. The inherited intent field carries the result data.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.camera.CameraInterface;
import cn.com.valmevo.qcxtaxisj.camera.PreviewActivity;
import cn.com.valmevo.qcxtaxisj.camera.PreviewListActivity;
import cn.com.valmevo.qcxtaxisj.camera.util.DisplayUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.FileManager;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.xc.lib.view.CircleImageView;
import com.xc.lib.xutils.view.annotation.ViewInject;

import java.io.File;

public class CameraActivity extends BaseAppCompatActivity implements CameraInterface.CamOpenOverCallback, View.OnClickListener, SurfaceHolder.Callback {
    private static final String TAG = Util.getActivitySimName(CameraActivity.class);
    @ViewInject(R.id.surfaceView)
    private SurfaceView mSurfaceView;
    private CircleImageView preview;
    /**
     * Public reference to this activity, passed to CameraInterface.doOpenCamera as the open-over
     * callback.
     */
    public CameraActivity self;

    //相机信息
    private int cameraPosition = 1;//0代表前置摄像头，1代表后置摄像头
    private SurfaceHolder holder;
    /**
     * Stays -1 until initRecourse sets it, so it is valid by the time the surface callbacks use
     * it.
     */
    float previewRate = -1f;
    /**
     * Reused as the output buffer for Camera.getCameraInfo in the switch loop; cameraHasOpened
     * replaces it with a fresh instance before starting the preview.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_view);
        self = this;
        initRecourse(null);
    }

    @Override
    protected <T> void initRecourse(T initArgv) {

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        preview = (CircleImageView) findViewById(R.id.preview);
        // Sizes the SurfaceView to the full screen in pixels before any preview starts.
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        params.width = p.x;
        params.height = p.y;
        // The launching intent must carry extras, or getExtras() returns null; a missing "itag"
        // reads as 0 and selects the 4:3 rate.
        int itag = getIntent().getExtras().getInt("itag");

        // itag 2 previews at the screen's own aspect ratio; every other value uses 1.3333334,
        // which is 4/3 in float.
        if (2 == itag) {
            previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
        } else {
            previewRate = 1.3333334F;
        }

        mSurfaceView.setLayoutParams(params);
        findViewById(R.id.preview).setOnClickListener(this);
        findViewById(R.id.selfieSwitch).setOnClickListener(this);
        findViewById(R.id.midd).setOnClickListener(this);
        initData(null);
    }

    @Override
    protected <T> void initData(T args) {
        holder = mSurfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering the callback makes surfaceCreated and surfaceDestroyed drive the camera open
        // and stop.
        holder.addCallback(this);

        // 将图片显示到ImageView中
        File imgPath = new File(FileManager.imagePath);

        // Asks FileManager.filter for names matching the png-or-jpg pattern; the thumbnail uses
        // list[0], the first name in whatever order File.list returns.
        String[] list = imgPath.list(FileManager.filter(".*\\.png|.*\\.jpg"));

        if (list.length != 0) {
            String path = FileManager.imagePath + "/" + list[0];
            if (path.endsWith("jpg") || path.endsWith("png")) {
                Bitmap bt = Util.getLoacalBitmap(path);//从Sd中找图片
                preview.setImageBitmap(bt);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Passing self as the callback makes CameraInterface call cameraHasOpened once the camera
        // is open.
        CameraInterface.getInstance().doOpenCamera(self);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().doStopCamera();
    }

    /**
     * open摄像头成功之后会启动此回调，参考CameraInterface中的open
     */
    public void cameraHasOpened() {
        // Starts the preview only when the view exists, using the holder and previewRate set up in
        // initData and initRecourse.
        if (this.mSurfaceView != null) {
            cameraInfo = new Camera.CameraInfo();
            CameraInterface.getInstance().doStartPreview(this.holder, previewRate, cameraInfo);
        }
    }

    /**
     * 拍摄成功之后的回调
     * @param bt
     */
    public void callBackResult(Bitmap bt) {
        File imgPath = new File(FileManager.imagePath);
        // The current millisecond count becomes the file name, so two captures in the same
        // millisecond would share one name.
        long dataTake = System.currentTimeMillis();
        FileManager.getInstance();
        FileManager.savaBitmap(imgPath, dataTake + ".jpg", bt);
        String path = FileManager.imagePath + "/" + dataTake + ".jpg";
        ETLog.d(TAG, "path->" + path);
        if (path == null) {
            ToastUtil.show(self, "获取照片失败，请重新选择");
        } else {

            // The saved path travels under the "bitmap" key, and request code 0 routes
            // PreviewActivity's answer to onActivityResult.
            intent = new Intent(self, PreviewActivity.class);
            bundle = new Bundle();
            bundle.putString("bitmap", path);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 所有点击事件的回调方法
     * @param v
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.selfieSwitch:
                int cameraCount = Camera.getNumberOfCameras();//得到摄像头的个数
                // Scans camera indices in order and switches to the first one facing opposite to
                // cameraPosition. The inner break ends only this loop; if no such camera exists,
                // cameraPosition stays unchanged.
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);//得到每一个摄像头的信息
                    if (cameraPosition == 1) {
                        //现在是后置，变更为前置
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {  //代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                            CameraInterface.getInstance().switchCamera(i, this.holder, previewRate);
                            cameraPosition = 0;
                            break;
                        }
                    } else {
                        //现在是前置， 变更为后置
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {  //代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                            CameraInterface.getInstance().switchCamera(i, this.holder, previewRate);
                            cameraPosition = 1;
                            break;
                        }
                    }

                }
                break;
            case R.id.midd:
                // Starts a capture; the javadoc of callBackResult marks it as the place where the
                // result arrives.
                CameraInterface.getInstance().doTakePicture();
                break;
            case R.id.preview:
                File imgPath1 = new File(FileManager.imagePath);
                String[] list1 = imgPath1.list(FileManager.filter(".*\\.png|.*\\.jpg"));
                // Only logs each image's size; the integer division rounds down, so 2047 bytes
                // logs as 1KB.
                for (String dirItem : list1) {
                    String path = FileManager.imagePath + "/" + dirItem;
                    long kb = FileManager.getFileSize(new File(path)) / 1024;
                    ETLog.d(TAG, "dirItem->" + path + ":size->" + kb + "KB");
                }

                // Request code 0 means a result code 1 from the list is handled like one from
                // PreviewActivity.
                Intent intent = new Intent(this, PreviewListActivity.class);
                this.startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        ETLog.d(TAG, "onResume");
    }

    @Override
    protected <T> void executeReq(T reqArgv) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 is this app's own value, not Activity.RESULT_OK (-1). data must be
        // non-null with extras holding "path", which is copied into the inherited intent returned
        // to the caller.
        if (requestCode == 0 && resultCode == 1) {
            String path = data.getExtras().getString("path");
            intent = new Intent();
            bundle = new Bundle();
            bundle.putString("path", path);
            intent.putExtras(bundle);
            backRefreshResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void handlerPassMsg(int target, Object msg) {}

    public void onBackPressed() {
        backRefreshResult(Activity.RESULT_CANCELED);
    }

    private void backRefreshResult(int result) {
        // Returns whatever the inherited intent field holds at this point; only the
        // onActivityResult branch fills it with the path.
        setResult(result, intent);
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        ETLog.d(TAG, "onDestroy");
    }
}
