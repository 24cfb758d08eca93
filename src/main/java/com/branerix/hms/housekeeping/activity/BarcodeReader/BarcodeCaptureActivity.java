package com.branerix.hms.housekeeping.activity.BarcodeReader;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Reads the registration QR code. The device's camera app takes the picture
 * (ACTION_IMAGE_CAPTURE); the QR code in it is decoded with ZXing and returned as the rawValue of
 * a Barcode extra "Barcode" with result CommonStatusCodes.SUCCESS. A cancelled picture, or one
 * without a readable QR code, returns no data.
 */
public class BarcodeCaptureActivity extends Activity {

	private static final int RC_CAMERA_PERMISSION = 2;
	private static final int RC_TAKE_PICTURE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated while the camera app is open: its result still comes to onActivityResult.
		if (savedInstanceState != null)
			return;
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			takePicture();
		else
			requestPermissions(new String[] { Manifest.permission.CAMERA }, RC_CAMERA_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			takePicture();
		else
			finish();
	}

	private void takePicture() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			setResult(CommonStatusCodes.ERROR);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String text = decodeQRCode(getPicture(data));
			if (text != null) {
				Barcode barcode = new Barcode();
				barcode.format = Barcode.QR_CODE;
				barcode.rawValue = text;
				barcode.displayValue = text;
				Intent result = new Intent();
				result.putExtra("Barcode", barcode);
				setResult(CommonStatusCodes.SUCCESS, result);
			}
		}
		finish();
	}

	/**
	 * The camera app returns a small bitmap in "data", or a content Uri.
	 */
	private Bitmap getPicture(Intent data) {
		Bitmap picture = data.getParcelableExtra("data");
		if (picture == null && data.getData() != null) {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				picture = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}
		}
		return picture;
	}

	private String decodeQRCode(Bitmap picture) {
		if (picture == null)
			return null;
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (ReaderException e) {
			// Some codes' data modules mislead the pattern finder; a picture of the code alone is
			// then read as a pure barcode.
			try {
				return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
			} catch (ReaderException pure) {
				return null;
			}
		}
	}
}
