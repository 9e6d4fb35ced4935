/*
 * Stand-in for BarcodeXpress's BXResultIdentLocation: one corner point of a recognized barcode,
 * as the engine hands four of them to BXResult. The engine itself (a native library) and its
 * licence check are not replaced.
 */
package com.wellaza.BarcodeXpress.BXAPI;

import android.os.Parcel;
import android.os.Parcelable;

public class BXResultIdentLocation implements Parcelable
{
	private int m_x;
	private int m_y;
	
	public BXResultIdentLocation(int x, int y)
	{
		m_x = x;
		m_y = y;
	}
	
	private BXResultIdentLocation(Parcel source)
	{
		m_x = source.readInt();
		m_y = source.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_x);
		dest.writeInt(m_y);
	}
	
	public static final Creator<BXResultIdentLocation> CREATOR = new Creator<BXResultIdentLocation>() {

		@Override
		public BXResultIdentLocation createFromParcel(Parcel source) {
			return new BXResultIdentLocation(source);
		}
		
		@Override
		public BXResultIdentLocation[] newArray(int size) {
			return new BXResultIdentLocation[size];
		}
	};
}
