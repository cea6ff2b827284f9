/*
 * Scans a code from the rear camera preview and returns its text. onResume opens the camera and
 * registers this activity as preview callback, while the surface callbacks track whether the
 * SurfaceView is ready; startPreview runs from both paths and starts only when camera and surface
 * are both present. Each frame is decoded with ZXing until one succeeds, which sets the decoded
 * flag, sets the result and finishes. onPause releases the camera, and the decoded flag keeps it
 * from being opened again afterwards.
 */
package com.google.zxing.client.android.zxingutils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.brinevan.ptbox.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * 扫描二维码/条码。打开后置相机预览，逐帧识别，识别成功后以 RESULT_OK 返回，
 * 结果放在 Intent 的 "result" 中；按返回键退出为 RESULT_CANCELED。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    /**
     * Set once a frame decodes; it stops later frames from producing a second result and blocks
     * openCamera after the result is delivered.
     */
    private boolean decoded = false;
    private int previewWidth;
    private int previewHeight;

    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    /**
     * 打开相机并注册预览回调；预览画面在 Surface 就绪后开始
     */
    private void openCamera() {
        // Returning early when a camera is already held avoids opening it twice, since Camera.open
        // fails while this process still holds the camera.
        if (camera != null || decoded || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtil.e("打开相机异常", e);
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The preview size is read once and used to interpret every frame; if it changed later the
        // length check in onPreviewFrame would use stale values.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // 后置相机的传感器通常横向安装，竖屏时预览旋转90度
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // setDisplayOrientation rotates only the on-screen preview; frames handed to
            // onPreviewFrame stay in sensor orientation, so decoding uses the unrotated size.
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // Whichever of camera opening and surface creation happens second actually starts the
        // preview.
        if (camera != null && hasSurface) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                LogUtil.e("相机预览异常", e);
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is removed first so no frame is delivered to a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 每一帧预览数据（NV21，前 width*height 字节为亮度）都尝试识别，第一次成功即返回结果
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame must hold at least the luminance plane: for 640x480 that is 307200 bytes, though
        // a full NV21 frame is 1.5 times that.
        if (decoded || data == null || previewWidth <= 0 || data.length < previewWidth * previewHeight) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text != null) {
            decoded = true;
            LogUtil.i("扫描结果: " + text);
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        }
    }

    private String decode(byte[] luminance, int width, int height) {
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs after both success and failure so state from one frame's decode is not
            // carried into the next.
            reader.reset();
        }
    }
}
