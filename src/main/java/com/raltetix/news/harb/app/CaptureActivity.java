/*
 * Opens the camera while resumed and decodes QR or barcodes from preview frames with ZXing. It
 * finishes with a result code chosen from the decoded text. The camera and the preview surface
 * appear in either order, so whichever arrives second connects them. The camera is released in
 * onPause.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描二维码：从相机预览帧解码，结果码 1 新闻、2 链接、3 文本
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera mCamera;
	/**
	 * This is null while the surface does not exist, so onResume only binds when it already does.
	 */
	private SurfaceHolder mHolder; // 预览画面，创建后才能交给相机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws RuntimeException when no camera is available, which ends the
			// screen with an error toast.
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			if (mHolder != null) {
				// After a pause the surface may still exist, and surfaceCreated will not be called
				// again, so the new camera is bound here.
				surfaceCreated(mHolder);
			}
			mCamera.startPreview();
		} catch (RuntimeException e) {
			Toast.makeText(this, R.string.err_system, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is removed before release so that no frame arrives for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder); // 相机只向有画面的预览送帧
			} catch (IOException e) {
				Toast.makeText(this, R.string.err_system, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		String text;
		try {
			text = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			// Most frames contain no code; decoding is simply tried again on the next frame.
			return; // 等待下一帧
		}
		int code = 3;
		if (text.startsWith("http://") || text.startsWith("https://")) {
			code = text.endsWith(".xml") ? 1 : 2;
		}
		setResult(code, new Intent().putExtra("INTENT_SCAN_CODE_RESULT", text));
		finish();
	}
}
