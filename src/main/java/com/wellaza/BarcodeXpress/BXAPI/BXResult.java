package com.wellaza.BarcodeXpress.BXAPI;

import android.os.Parcel;
import android.os.Parcelable;

public class BXResult implements Parcelable
{
	private long m_barcodeType;
	private long m_confidence;
	private long m_decodingTime;
	private long m_binarizationTime;
	private BXResultIdentLocation[] m_resultPoints;
	private int m_resultStatus;
	private String m_value;
	private byte[] m_valueData;
	private Long m_valueLength;
	
	/**
	 * Indicates that a barcode was found.
	 * 
	 * @see BXResult#getResultStatus()
	 */
	public final static int STATUS_DECODED = 0;
	
	/**
	 * Indicates that no barcode of the specified type was found.
	 * 
	 * @see BXResult#getResultStatus()
	 */
	public final static int STATUS_NO_BC_FOUND = 1;
	/**
	 * Invalid license.
	 */
	public final static int STATUS_INVALID_LICENSE = 2;
	/**
	 * Indicates that the operation failed due to an unsupported bit depth.
	 */
	public final static int STATUS_UNSUPPORTED_BIT_DEPTH = 3;
	/**
	 * Indicates that an image blurriness was detected.
	 * 
	 * @see BXAPI#setBlurDetection(boolean doBlurDetection)
	 */
	public final static int STATUS_BLURRED = 4;
	/**
	 * Indicates that an exception occurred.
	 */
	public final static int STATUS_EXCEPTION = 5;
	/**
	 * An unsupported barcode type was requested.
	 */
	public final static int STATUS_UNSUPPORTED_BARCODE_TYPE = 6;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_barcodeType);
		dest.writeLong(m_confidence);
		dest.writeLong(m_decodingTime);
		dest.writeLong(m_binarizationTime);
		dest.writeTypedArray(m_resultPoints, 0);
		dest.writeInt(m_resultStatus);
		dest.writeString(m_value);
		dest.writeByteArray(m_valueData);
		dest.writeLong(m_valueLength);
	}
	
	public BXResult(long decodingTime, long barcodeType, String value, byte[] valueData, long valueLength, 
			 long confidence, BXResultIdentLocation point1, BXResultIdentLocation point2, BXResultIdentLocation point3, BXResultIdentLocation point4, 
			 int resultStatus, long binarizationTime)
	{
		m_resultPoints = new BXResultIdentLocation[4];
		
		m_decodingTime = decodingTime;
		m_barcodeType = barcodeType;
		m_value = value;
		m_valueData = valueData;
		m_valueLength = valueLength;
		m_confidence = confidence;
		m_resultPoints[0] = point1;
		m_resultPoints[1] = point2;
		m_resultPoints[2] = point3;
		m_resultPoints[3] = point4;
		m_resultStatus = resultStatus;
		m_binarizationTime = binarizationTime;
	}
	
	private BXResult(Parcel source)
	{
		m_barcodeType = source.readLong();
		m_confidence = source.readLong();
		m_decodingTime = source.readLong();
		m_binarizationTime = source.readLong();
		m_resultPoints = source.createTypedArray(BXResultIdentLocation.CREATOR);
		m_resultStatus = source.readInt();
		m_value = source.readString();
		m_valueData = source.createByteArray();
		m_valueLength = source.readLong();
	}
	
	/**
	 * Gets the type of barcode that was recognized.
	 * 
	 * @return
	 * 			The barcode type value.
	 */
	public long getBarcodeType()
	{
		return m_barcodeType;
	}
	
	/**
	 * Gets the amount of time the binarization operation took.
	 * 
	 * @return
	 * 			The time required to perform the binarization operation. 
	 */
	public long getBinarizationTime()
	{
		return m_binarizationTime;
	}
	
	/**
	 * Gets the confidence level of the recognition operation.
	 * 
	 * @return
	 * 			The confidence level calculated by the recognition operation. 
	 */
	public long getConfidence()
	{
		return m_confidence;
	}
	
	/**
	 * Gets the value of the recognized barcode.
	 * 
	 * @return
	 * 			The value of the recognized barcode. 
	 */
	public String getDataString()
	{
		return m_value;
	}
	
	/**
	 * Gets the raw value of the recognized barcode.
	 * 
	 * @return
	 * 			The raw value of the recognized barcode. 
	 */
	public byte[] getDataBytes()
	{
		return m_valueData;
	}
	
	/**
	 * Gets the length of the raw byte array.
	 * 
	 * @return
	 * 			The length of the raw byte array. 
	 */
	public Long getDataLength()
	{
		return m_valueLength;
	}

	/**
	 * Gets the amount of time the recognition operation took.
	 * 
	 * @return
	 * 			The time required to perform the recognition. 
	 */
	public long getDecodingTime()
	{
		return m_decodingTime;
	}
	
	/**
	 * Gets the location of the four points of the recognized barcode. 
	 * 
	 * @return
	 * 			An array of {@link BXResultIdentLocation} holding the four points of the barcode.
	 */
	public BXResultIdentLocation[] getResultPoints()
	{
		return m_resultPoints;
	}
	
	/**
	 * Gets the result status of the operation.
	 * 
	 * Returns 0 on success where a barcode was found and error status on failure.
	 * 
	 * @return
	 * 			The result status of the attempted recognition operation.
	 */
	public int getResultStatus()
	{
		return m_resultStatus;
	}
	
	public static final Creator<BXResult> CREATOR = new Creator<BXResult>() {

		@Override
		public BXResult createFromParcel(Parcel source) {
			return new BXResult(source);
		}
		
		@Override
		public BXResult[] newArray(int size) {
			return new BXResult[size];
		}
	};
}
