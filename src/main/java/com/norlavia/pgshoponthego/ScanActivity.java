package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dorsalix.YouShopOnTheWay.R;

/**
 * Reads a product's QR code with the camera and returns its text as "productKey". Without a
 * camera it returns -444 at once.
 */
public class ScanActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {
	public static final int RESULT_NO_CAMERA = -444;

	QRCodeReaderView qrReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.scan_activity);
		} catch (RuntimeException e) {
			// The reader view throws from its constructor when the device has no camera.
			setResult(RESULT_NO_CAMERA);
			finish();
			return;
		}
		qrReader = (QRCodeReaderView) findViewById(R.id.qr_reader_view);
		qrReader.setOnQRCodeReadListener(this);
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		Intent data = new Intent();
		data.putExtra("productKey", text);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (qrReader != null) {
			qrReader.startCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (qrReader != null) {
			qrReader.stopCamera();
		}
	}
}
