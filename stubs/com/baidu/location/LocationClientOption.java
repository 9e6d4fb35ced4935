/*
 * Stand-in for Baidu's location SDK LocationClientOption (the position is a device): what a
 * LocationClient is asked for.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	String coorType = "gcj02";
	String addrType = "noaddr";
	boolean isNeedAddress = false;
	int scanSpan = 0;
	LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** Milliseconds between fixes; under 1000 a request gives a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}
}
