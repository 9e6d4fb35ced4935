package com.wellaza.BarcodeXpress.BXCamera;

import com.fenbenex.R;
import com.fenbenex.ui.base.BaseActivity;
import com.wellaza.BarcodeXpress.BXAPI.BXAPI;

/**
 * Base of the scanning screens: holds the engine and the scan state that BXCamera, BXDecode and
 * BXDecodeThread read.
 */
public class BXActivity extends BaseActivity {
	/** The engine; null while it could not be created (library missing or licence refused). */
	public static BXAPI bxAPI;
	/** One of R.id.display_scan, display_results, display_version. */
	public static int scanState = R.id.display_scan;
	public static boolean useBinaryView = false;

	/** Closes the screen without the back-key path that a plain dialog dismiss takes. */
	public void finish(int what) {
		finish();
	}
}
