/*
 * Runs one barcode recognition pass on a plain Thread, mirroring the AsyncTask decoder but taking
 * its request Bundle through the constructor. run() reads only the first Bundle: a "Bitmap" key
 * selects the bitmap decode, otherwise raw frame bytes with Width, Height, Stride and BPP are
 * decoded. Results go to BXCamera.activityHandler as invalid_license or decode_succeeded messages,
 * and raw frame arrays are handed back to the camera's preview buffer pool. When run() finishes,
 * it gives back one decoding slot by incrementing availableDecodingThreads under the camera's
 * lock.
 */
package com.wellaza.BarcodeXpress.BXCamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.wellaza.BarcodeXpress.BXAPI.BXAPI;
import com.wellaza.BarcodeXpress.BXAPI.BXResult;
import com.fenbenex.R;

import java.nio.ByteBuffer;

class BXDecodeThread extends Thread{
	private BXCamera mBxCamera;
	/**
	 * Request data set by the constructor; run() reads only the element at index 0.
	 */
	private Bundle[] bundles; 
	public BXDecodeThread(BXCamera instance,Bundle[] bundle)
	{
		super();
		mBxCamera = instance;
		bundles=bundle;
	}
	/**
	 * With two bytes per RGB_565 pixel, copyPixelsFromBuffer needs width*height*2 bytes, e.g.
	 * 1280x720 needs 1843200.
	 */
	private Bitmap convertYUVtoBitmap(byte[] data, int width, int height) {

		byte[] rgbs = BXAPI.YUVtoRGB565(data, width, height);
		ByteBuffer rgbPixels = ByteBuffer.wrap(rgbs);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(rgbPixels);

		return bmp;
	}

	/**
	 * Null data does nothing. Exceptions from recognition are logged and handled as a miss, so the
	 * frame still returns to the camera's buffer pool in the else branch.
	 */
	private void decode(byte[] data, int width, int height, int stride, int bpp, long barcodeTypes) {
		if (data != null) {
			BXResult result = null;
			boolean successfulDecode = false;
			try {
				// Statuses other than 0 and 2 fall through with successfulDecode still false.
				result = BXActivity.bxAPI.recognizeImage(data, width, height, stride, bpp, barcodeTypes);
				BXCamera.numProcessedFrames++;

				// status 2: invalid license
				if (result.getResultStatus() == 2)
					{Log.e("BarcodeXpress", "Invalid license!");

						Bundle messageData = new Bundle();
						Message decodeFailed = BXCamera.activityHandler.obtainMessage();
						messageData.putInt("Message Type", R.id.invalid_license);
						messageData.putParcelable("Result", result);
						messageData.putParcelable("Bitmap", convertYUVtoBitmap(data, width, height));
						decodeFailed.setData(messageData);
						// The pixels are already copied into the bitmap, so the array can rejoin
						// the camera's pool before sending.
						mBxCamera.addPreviewCallbackBuffer(data);

						decodeFailed.sendToTarget();
						// Leaving here keeps the buffer from being added again by the block below.
						return;
					}
				// status 0: success
				else if (result.getResultStatus() == 0)
				successfulDecode = true;
				
			} catch (IllegalArgumentException iae) {
				String err = iae.getMessage();
				Log.d("BarcodeXpress", "Decoding image failed with illegal exception:" + err);
			} catch (Exception e) {
				String err = e.getMessage();
				Log.d("BarcodeXpress", "Decoding image failed with error: " + err);
			}

			// Successes that arrive outside the display_scan state are dropped, and the frame is
			// recycled as if nothing was found.
			if (successfulDecode && BXActivity.scanState == R.id.display_scan) {
				Log.v("BarcodeXpress", "Found barcode (Wellaza): " + result.getDataString());

				Bundle messageData = new Bundle();
				Message decodeSucceeded = BXCamera.activityHandler.obtainMessage();
				messageData.putInt("Message Type", R.id.decode_succeeded);
				messageData.putParcelable("Result", result);
				messageData.putParcelable("Bitmap", convertYUVtoBitmap(data, width, height));
				decodeSucceeded.setData(messageData);
				
				mBxCamera.addPreviewCallbackBuffer(data);
				// Front-of-queue delivery lets the activity handle the found barcode before other
				// pending messages.
				BXCamera.activityHandler.sendMessageAtFrontOfQueue(decodeSucceeded);
			} else {
				// Decoder failed (did not find barcode)
				mBxCamera.addPreviewCallbackBuffer(data);
			}
		}
	}

	/**
	 * Bitmap input has no preview buffer, so nothing is returned to the camera and the same bitmap
	 * is attached to the message.
	 */
	private void decode(Bitmap bmp, long barcodeTypes) {
		if (bmp != null) {
			BXResult result = null;
			boolean successfulDecode = false;
			try {
				result = BXActivity.bxAPI.recognizeImage(bmp, barcodeTypes);
				BXCamera.numProcessedFrames++;

				// status 2: invalid license
				if (result.getResultStatus() == 2)
					{Log.e("BarcodeXpress", "Invalid license!");
						Bundle messageData = new Bundle();
						Message decodeFailed = BXCamera.activityHandler.obtainMessage();
						messageData.putInt("Message Type", R.id.invalid_license);
						messageData.putParcelable("Result", result);
						messageData.putParcelable("Bitmap", bmp);
						decodeFailed.setData(messageData);
						decodeFailed.sendToTarget();
				
						return;
					}
				
				// Success needs both status 0 and a non-empty data string.
				String data = result.getDataString();

				// status 0: success
				if (data.length() > 0 && result.getResultStatus() == 0)
					successfulDecode = true;
			} catch (IllegalArgumentException iae) {
				String err = iae.getMessage();
				Log.d("BarcodeXpress", "Decoding image failed with illegal exception:" + err);
			} catch (Exception e) {
				String err = e.getMessage();
				Log.d("BarcodeXpress", "Decoding image failed with error: " + err);
			}

			if (successfulDecode && BXActivity.scanState == R.id.display_scan) {
				Log.v("BarcodeXpress", "Found barcode (Wellaza): " + result.getDataString());

				Bundle messageData = new Bundle();
				Message decodeSucceeded = BXCamera.activityHandler.obtainMessage();
				messageData.putInt("Message Type", R.id.decode_succeeded);
				messageData.putParcelable("Result", result);
				messageData.putParcelable("Bitmap", bmp);
				decodeSucceeded.setData(messageData);
				// This message is appended to the handler's queue, not placed at the front.
				decodeSucceeded.sendToTarget();
			} else {
				// Decoder failed (did not find barcode)
				Log.d("BarcodeXpress", "Decode failed.");
			}
		}
	}

	@Override
	public void run() {
		Log.i("test BXDecode doInBackground","11111");
		try {
			if (bundles[0].containsKey("Bitmap")) {
				decode((Bitmap) bundles[0].getParcelable("Bitmap"), bundles[0].getLong("BarcodeTypes"));
			}
			else {
				decode(bundles[0].getByteArray("ByteArray"), bundles[0].getInt("Width"), bundles[0].getInt("Height"),
					bundles[0].getInt("Stride"), bundles[0].getInt("BPP"), bundles[0].getLong("BarcodeTypes"));
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// Synchronizing on the camera serializes this update with other workers that change
			// the same counter.
			synchronized (mBxCamera) {
				mBxCamera.availableDecodingThreads++;
			}
		}
		
	}

}
