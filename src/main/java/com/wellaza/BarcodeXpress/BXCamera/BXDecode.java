/*
 * Runs one barcode recognition pass off the UI thread as an AsyncTask and reports the outcome to
 * the camera activity's handler. doInBackground reads the first Bundle and picks an overload: a
 * "Bitmap" key selects the bitmap decode, otherwise raw frame bytes with Width, Height, Stride and
 * BPP are decoded. Both overloads call the shared BXActivity.bxAPI, bump the static
 * processed-frame counter and post either an invalid_license or a decode_succeeded message
 * carrying the result and an image. When the task ends, one decoding slot is handed back by
 * incrementing the camera's availableDecodingThreads under its lock.
 */
package com.wellaza.BarcodeXpress.BXCamera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.wellaza.BarcodeXpress.BXAPI.BXAPI;
import com.wellaza.BarcodeXpress.BXAPI.BXResult;
import com.fenbenex.R;

import java.nio.ByteBuffer;

/**
 * The input type is the request Bundle; the progress type is never published, and the result is
 * always the string "complete".
 */
class BXDecode extends AsyncTask<Bundle, String, String> {
	/**
	 * The camera that owns the preview buffer pool and the availableDecodingThreads counter this
	 * task updates.
	 */
	private BXCamera mBxCamera;
	public BXDecode(BXCamera instance)
	{
		super();
		mBxCamera = instance;
	}
	/**
	 * RGB_565 uses two bytes per pixel, so copyPixelsFromBuffer needs at least width*height*2
	 * bytes from YUVtoRGB565; a 640x480 frame needs 614400.
	 */
	private Bitmap convertYUVtoBitmap(byte[] data, int width, int height) {

		byte[] rgbs = BXAPI.YUVtoRGB565(data, width, height);
		ByteBuffer rgbPixels = ByteBuffer.wrap(rgbs);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(rgbPixels);

		return bmp;
	}

	/**
	 * A null frame is skipped entirely: no message is sent and no buffer goes back to the camera.
	 * Any Exception from recognition is logged and treated as "no barcode", so the frame is still
	 * returned below.
	 */
	private void decode(byte[] data, int width, int height, int stride, int bpp, long barcodeTypes) {
		if (data != null) {
			BXResult result = null;
			boolean successfulDecode = false;
			try {
				// Only status 0 counts as success; any status other than 0 or 2 falls through as a
				// failed frame.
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
						// The bitmap above has already copied the pixels, so the byte array can go
						// back to the camera before the message is sent.
						mBxCamera.addPreviewCallbackBuffer(data);

						decodeFailed.sendToTarget();
						// Returning here keeps the block below from adding the same buffer a
						// second time.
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

			// A decode that succeeds while the activity is not in display_scan state is discarded
			// like a miss.
			if (successfulDecode && BXActivity.scanState == R.id.display_scan) {
				Log.v("BarcodeXpress", "Found barcode (Wellaza): " + result.getDataString());

				Bundle messageData = new Bundle();
				Message decodeSucceeded = BXCamera.activityHandler.obtainMessage();
				messageData.putInt("Message Type", R.id.decode_succeeded);
				messageData.putParcelable("Result", result);
				messageData.putParcelable("Bitmap", convertYUVtoBitmap(data, width, height));
				decodeSucceeded.setData(messageData);
				
				mBxCamera.addPreviewCallbackBuffer(data);
				// Putting the success ahead of any queued messages lets the activity act on it
				// before other pending work.
				BXCamera.activityHandler.sendMessageAtFrontOfQueue(decodeSucceeded);
			} else {
				// Decoder failed (did not find barcode)
				mBxCamera.addPreviewCallbackBuffer(data);
			}
		}
	}

	/**
	 * Decodes a ready bitmap; there is no preview buffer to return, and the bitmap itself goes
	 * into the message without conversion.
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
				
				// A status of 0 with an empty data string is still treated as a failed decode.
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
				// Unlike the raw-frame path, this message goes to the back of the handler's queue.
				decodeSucceeded.sendToTarget();
			} else {
				// Decoder failed (did not find barcode)
				Log.d("BarcodeXpress", "Decode failed.");
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i("test BXDecode onPreExecute","11111");
	}

	@Override
	protected String doInBackground(Bundle... params) {
		Log.i("test BXDecode doInBackground","11111");
		try {
			if (params[0].containsKey("Bitmap")) {
				decode((Bitmap) params[0].getParcelable("Bitmap"), params[0].getLong("BarcodeTypes"));
			}
			else {
				decode(params[0].getByteArray("ByteArray"), params[0].getInt("Width"), params[0].getInt("Height"),
					params[0].getInt("Stride"), params[0].getInt("BPP"), params[0].getLong("BarcodeTypes"));
			}
		} catch (OutOfMemoryError e) {
			Log.i("test BXDecode onPostExecute  OutOfMemoryError","OutOfMemoryError");
			e.printStackTrace();
		} finally {
			// Locks on the camera object so the increment does not race with other decode workers
			// or with the camera taking a slot.
			synchronized (mBxCamera) {
				mBxCamera.availableDecodingThreads++;
			}
			Log.i("test BXDecode onPostExecute","availableDecodingThreads="+mBxCamera.availableDecodingThreads);
		}
		Log.i("test BXDecode doInBackground ","ee");
		return "complete";
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("test BXDecode onPostExecute","33333");
		super.onPostExecute(result);
	}


}
