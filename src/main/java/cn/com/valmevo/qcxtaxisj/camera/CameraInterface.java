package cn.com.valmevo.qcxtaxisj.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 相机控制（单例）：打开和释放 android.hardware.Camera，在 SurfaceHolder 上竖屏预览，
 * 拍照后把转正的照片交给打开相机时传入的回调。默认用后置摄像头，切换后重新打开时沿用所选的摄像头。
 */
public class CameraInterface {

    /** 打开相机和拍照完成的回调 */
    public interface CamOpenOverCallback {
        /** 相机已打开，可以开始预览 */
        void cameraHasOpened();

        /** 拍到的照片 */
        void callBackResult(Bitmap bitmap);
    }

    private static CameraInterface instance;
    private Camera camera;
    private int cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private CamOpenOverCallback callback;

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (instance == null) {
            instance = new CameraInterface();
        }
        return instance;
    }

    /** 第一个朝向 facing 的摄像头，没有时用 0 号 */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /** 打开当前摄像头，然后回调 cameraHasOpened */
    public void doOpenCamera(CamOpenOverCallback callback) {
        this.callback = callback;
        camera = Camera.open(cameraId);
        callback.cameraHasOpened();
    }

    /**
     * 按高宽比 previewRate 选预览和照片尺寸并开始预览；info 填入当前摄像头的信息。
     */
    public void doStartPreview(SurfaceHolder holder, float previewRate, Camera.CameraInfo info) {
        Camera.getCameraInfo(cameraId, info);
        Camera.getCameraInfo(cameraId, cameraInfo);
        Camera.Parameters params = camera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        Camera.Size picture = closestSize(params.getSupportedPictureSizes(), previewRate);
        params.setPictureSize(picture.width, picture.height);
        Camera.Size preview = closestSize(params.getSupportedPreviewSizes(), previewRate);
        params.setPreviewSize(preview.width, preview.height);
        camera.setParameters(params);
        camera.setDisplayOrientation(displayOrientation());
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    /** 换成 id 号摄像头并重新预览 */
    public void switchCamera(int id, SurfaceHolder holder, float previewRate) {
        doStopCamera();
        cameraId = id;
        camera = Camera.open(id);
        doStartPreview(holder, previewRate, new Camera.CameraInfo());
    }

    /** 停止预览并释放相机 */
    public void doStopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 拍照：照片转正后交给 callBackResult，预览随即恢复 */
    public void doTakePicture() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(cameraInfo.orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                cam.startPreview();
                callback.callBackResult(bitmap);
            }
        });
    }

    /** 竖屏时的预览旋转角度；前置摄像头的画面是镜像的 */
    private int displayOrientation() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - cameraInfo.orientation) % 360;
        }
        return cameraInfo.orientation;
    }

    /** 宽高比（相机尺寸是横向的）最接近 rate 的尺寸，同比例时取最大的 */
    private static Camera.Size closestSize(List<Camera.Size> sizes, float rate) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            float diff = Math.abs((float) s.width / s.height - rate);
            float bestDiff = Math.abs((float) best.width / best.height - rate);
            if (diff < bestDiff || (diff == bestDiff && s.width > best.width)) {
                best = s;
            }
        }
        return best;
    }
}
