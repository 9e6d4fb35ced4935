package com.wellaza.BarcodeXpress.BXAPI;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

/**
 * JNI wrapper for Cross-Platform Barcode Processing engine.
 *
 */
public class BXAPI {
	static {
		System.load("/system/lib/libcrypto.so");
		System.load("/system/lib/libssl.so");
		System.loadLibrary("Wellaza.BarcodeXpress");
	}

	/**
	 * Determines whether or not recognition should run blur detection.
	 * 
	 * True if blur detection is to be performed, otherwise false.
	 * <p>
	 * By default blur detection is enabled.
	 * 
	 * @see BXAPI#setBlurDetection(boolean value)
	 */
	private boolean m_doBlurDetection;
	/**
	 * Returns the Worker Library version.
	 * 
	 * @return
	 * 			The version number as a string of the native library.
	 */
	public static String getWorkerLibraryVersion()
	{
		return JNIWorkerLibraryVersion();
	}
	
	/**
	 * Converts a YUV byte array to RGB565 and returns the new byte array.
	 * <p>
	 * Passing the output of this function to recognizeImage means you should use a 16 bit bpp.
	 * 
	 * @param data
	 * 			byte[] - Input YUV byte array
	 * @param width
	 * 			int - width
	 * @param height
	 * 			int - height
	 * @return	byte[] RGB565 byte array
	 */
	public static byte[] YUVtoRGB565(byte[] data, int width, int height)
	{
		return JNIYUVtoRGB565(data, width, height);
	}
	
	private native static String JNIWorkerLibraryVersion();
	private native static byte[] JNIYUVtoRGB565(byte[] data, int width, int height);
	private native byte[] JNIBinarizeImage(byte[] image, int width, int height, int stride, int bpp);
	private native BXResult JNIRecognizeImage(byte[] image, int width, int height, int stride, int bpp, long barcodeTypes, boolean blurDetection);
	private native boolean JNISetLicense(String oemKey, Application application, long key1, long key2, long key3, long key4);

	public BXAPI(BXLicense license) {
		super();
		m_doBlurDetection = true;
		long[] solutionKey = license.getSolutionKey();
		boolean retval = JNISetLicense(license.getOEMKey(), license.getApplication(), 
												  solutionKey[0], solutionKey[1], solutionKey[2], solutionKey[3]);
		if(retval == false)
			throw new NullPointerException("BXAPI failed to set BXLicense during construction.");
	}
	
	/**
	 * Returns a byte array containing the results of a binarization operation.
	 * 
	 * @param bytePixels
	 * 			byte array representing the pixels
	 * @param width
	 * 			width of source image
	 * @param height
	 * 			height of source image
	 * @param stride
	 * 			stride of source image
	 * @param bpp
	 * 			bits-per-pixel of source image
	 * @return
	 * 			byte array containing the pixel values of the binarized image.
	 * <p>
	 * A stride is how many more bytes are pushed to the right at the beginning of a pixel row and is required for memory-aligning pixels.  To get the stride of an Android Bitmap, use the parameter "getRowBytes".
	 * <p>
	 * The bits-per-pixel is the number of bits an image dedicates to pixel color.  For example, RGB565 would have 16 bits-per-pixel while ARGB_8888 would have 32.
	 */
	public byte[] binarizeImage(byte[] bytePixels, int width, int height, int stride, int bpp)
	{
		return JNIBinarizeImage(bytePixels, width, height, stride, bpp);
	}
	
	/**
	 * Checks if the API should be performing blur detection on images.
	 * 
	 * @return
	 * 			True if blur detection is enabled during image processing.
	 * 
	 * @see BXAPI#recognizeImage(Bitmap bmp, long barcodeTypes)
	 */
	public boolean getBlurDetection()
	{
		return m_doBlurDetection;
	}
	
	/**
	 * Perform automatic detection and recognize all requested barcode symbologies in a given image.
	 * 
	 * @param bmp
	 * 			Bitmap to be processed.
	 * @param barcodeTypes
	 * 			ORed barcode type flags to search for in the image.
	 * @return
	 * 			A {@link BXResult} structure with the recognition result.
	 */
	public BXResult recognizeImage(Bitmap bmp, long barcodeTypes)
	{
		BXResult bcResult = null;

		// get image information
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int stride = bmp.getRowBytes();
		int bpp = 16;
		switch (bmp.getConfig()) {
		case RGB_565:
			bpp = 16;
			break;
		case ARGB_8888:
			bpp = 32;
			break;
			default:
				bpp = 16;
		}
		
		// Copy the bitmap data into a byte array.
		int dstBuffSize = stride * height;
		ByteBuffer buff = ByteBuffer.allocate(dstBuffSize); 
		bmp.copyPixelsToBuffer(buff);
		bcResult = JNIRecognizeImage(buff.array(), width, height, stride, bpp, barcodeTypes, m_doBlurDetection);

		return bcResult;
	}

	/**
	 * Perform automatic detection and recognize all requested barcode symbologies in a given image.
	 * 
	 * @param rasterData
	 * 			byte array representing the pixels. Multi-dimensional arrays must be flattened into a 1D array.
	 * @param width
	 * 			width of source image
	 * @param height
	 * 			height of source image
	 * @param stride
	 * 			stride of source image
	 * @param bpp
	 * 			bits-per-pixel of source image
	 * @param barcodeTypes
	 * 			ORed barcode type flags to search for in the image.
	 * @return
	 * 			A {@link BXResult} structure with the recognition result.
	 */
	public BXResult recognizeImage(byte[] rasterData, int width, int height, int stride, int bpp, long barcodeTypes)
	{
		return JNIRecognizeImage(rasterData, width, height, stride, bpp, barcodeTypes, m_doBlurDetection);
	}

	/**
	 * Perform automatic detection and recognize all requested barcode symbologies in a given JPEG image.
	 * 
	 * @param jpegPixels
	 * 			byte array representing the jpeg
	 * @param barcodeTypes
	 * 			ORed barcode type flags to search for in the image.
	 * @return
	 * 			A BXResult structure with the recognition result.
	 */
	public BXResult recognizeImageFromJPEGPixels(byte[] jpegPixels, long barcodeTypes)
	{
		BXResult bcResult = null;
		// Create options.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// Process the jpeg into a byte array and perform recognition.
		Bitmap bmp = BitmapFactory.decodeByteArray(jpegPixels, 0, jpegPixels.length, opts);
		int stride = bmp.getRowBytes();
		int bpp = 16;
		ByteBuffer pixBuff16 = ByteBuffer.allocate(stride * bmp.getHeight());
		bmp.copyPixelsToBuffer(pixBuff16);
		bcResult = JNIRecognizeImage(pixBuff16.array(), bmp.getWidth(), bmp.getHeight(), stride, bpp, barcodeTypes, m_doBlurDetection);

		return bcResult;
	}

	/**
	 * Sets whether or not the API should be performing blur detection on images.
	 * 
	 * @param value
	 * 			- True for activating blur detection during recognition process.
	 */
	public void setBlurDetection(boolean value)
	{
		m_doBlurDetection = value;
	}
}
