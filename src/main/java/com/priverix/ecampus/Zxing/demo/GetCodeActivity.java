/*
 * Scans codes from the camera. Once the preview surface exists, the camera opens and draws to it,
 * and a one-shot preview callback hands one frame to onPreviewFrame. That frame is wrapped as a
 * full-size luminance source and decoded with ZXing. On success the text is shown and no further
 * frame is requested; on NotFoundException the callback is armed again, so the next frame is
 * tried. The camera is stopped and released when the surface goes away.
 */
package com.priverix.ecampus.Zxing.demo;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.priverix.ecampus.R;

/**
 * 扫一扫：摄像头预览帧逐帧交给 ZXing 解码，认出的文字显示在 txtResult；没认出就取下一帧。
 */
public class GetCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private TextView txtResult;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_code);
		txtResult = (TextView) findViewById(R.id.txtResult);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback, not a continuous one, so frames arrive one at a time and only
			// after the previous frame failed to decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Any failure while opening the camera, attaching it or starting the preview ends here
			// with a message, and no frame is ever requested.
			txtResult.setText("无法打开摄像头");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop is the whole preview: left 0, top 0, full width and height. The final false
		// means the image is not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			txtResult.setText(reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText());
		} catch (NotFoundException e) {
			// Re-arming only on NotFoundException is what keeps the scan loop going; a decoded
			// frame ends it.
			camera.setOneShotPreviewCallback(this);
		}
	}
}
