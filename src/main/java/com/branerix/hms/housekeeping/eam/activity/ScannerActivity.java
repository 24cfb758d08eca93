package com.branerix.hms.housekeeping.eam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branerix.hms.housekeeping.activity.BarcodeReader.BarcodeCaptureActivity;
import com.branerix.hms.housekeeping.eam.custom.ScannerInputHandler;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Scans one barcode with the camera and hands its text to mDelegate, then closes.
 */
public class ScannerActivity extends Activity {

	private static final int RC_BARCODE_CAPTURE = 9001;
	/**
	 * Set by EAMUtility.showCamera before this screen starts.
	 */
	public static ScannerInputHandler mDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, BarcodeCaptureActivity.class);
			intent.putExtra("AutoFocus", true);
			intent.putExtra("UseFlash", false);
			startActivityForResult(intent, RC_BARCODE_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed scan just closes the screen.
		if (resultCode == CommonStatusCodes.SUCCESS && data != null && mDelegate != null) {
			Barcode barcode = data.getParcelableExtra("Barcode");
			mDelegate.notifyScannerInput(barcode.rawValue, new String[] { barcode.rawValue });
		}
		finish();
	}
}
