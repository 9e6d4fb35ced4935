/*
 * Obtains a one-shot position fix from either the AMap or the Baidu SDK and keeps the last
 * coordinates plus a province-and-city address. Each fix is pushed to the registered
 * UpdateLocationInfo and UpdateCityInfo callbacks. startLocation picks the provider and uses
 * MyApplication.nLocationCount as a shared flag so that a new request starts only at 0. The first
 * fix with non-zero coordinates is stored through setLocation, copied into MyApplication.mCity and
 * passed to the callbacks, then stopLocation ends the request and resets the flag to 0. Baidu
 * coordinates pass through MapUtils.Convert_BD09_To_GCJ02 before use, while AMap coordinates are
 * used as delivered.
 */
package com.fenbenex.util.manager;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenbenex.MyApplication;
import com.fenbenex.utils.MapUtils;

public class LocationManager implements AMapLocationListener{
	
	/**
	 * A new client is created on each Baidu start; stopLocation stops it but keeps the reference.
	 */
	public LocationClient mLocationClient;
	public BDLocationListener myListener;

	/**
	 * Stays 0.0 until the first valid fix, because setLocation never overwrites a coordinate with
	 * zero.
	 */
	private double mLatitude = 0.0;
	private double mLontitude = 0.0;
	
	private String mAddr = "";
	
	private UpdateLocationInfo mUpLocationInfo;
	private UpdateCityInfo mUpCityInfo;

	private AMapLocation aMapLocation;

	/**
	 * Created lazily by getInstance with the one-argument constructor, so the shared instance
	 * never sets bUseBaidu.
	 */
	private static LocationManager mLocationManager = null;
	private Context mContext;
	
	/**
	 * Forces Baidu even on older releases; it can only be set through the two-argument
	 * constructor.
	 */
	private boolean bUseBaidu = false;
	
	private LocationManagerProxy mAMapLocManager = null;
	
	private int nSdkVersionNumeber;
	
	public LocationManager(Context context){
		mContext = context;
		nSdkVersionNumeber = getSDKVersionNumber();
	}
	
	public LocationManager(Context context, boolean useBaidu){
		mContext = context;
		nSdkVersionNumeber = getSDKVersionNumber();
		bUseBaidu = useBaidu;
	}
	
	
	/**
	 * The first caller's context is kept for the life of the instance; contexts passed on later
	 * calls are ignored.
	 */
	public static LocationManager getInstance(Context context){
		if (mLocationManager == null){
			mLocationManager = new LocationManager(context);
		}
		
		return mLocationManager;
	}
	
	public double getmLatitude() {
		return mLatitude;
	}

	public double getmLontitude() {
		return mLontitude;
	}

	public String getmAddr() {
		return mAddr;
	}

	public void setmUpLocationInfo(UpdateLocationInfo mUpLocationInfo) {
		this.mUpLocationInfo = mUpLocationInfo;
	}
	
	public UpdateCityInfo getmUpCityInfo() {
		return mUpCityInfo;
	}

	public void setmUpCityInfo(UpdateCityInfo mUpCityInfo) {
		this.mUpCityInfo = mUpCityInfo;
	}

	/**
	 * An nLocationCount of 0 starts a request and sets it to 1. A value of 2 replays the position
	 * cached in MyApplication to mUpLocationInfo without locating, skipped when either cached
	 * coordinate is 0. A value of 1 or any other value does nothing.
	 */
	public synchronized void startLocation(){
		
		if(MyApplication.nLocationCount == 0){
			
			// Below Ice Cream Sandwich AMap is used unless Baidu is forced; every newer release
			// takes the Baidu branch.
			if(nSdkVersionNumeber < Build.VERSION_CODES.ICE_CREAM_SANDWICH && !bUseBaidu){
				mAMapLocManager = LocationManagerProxy.getInstance(mContext);
				mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
			}else{
				mLocationClient = new LocationClient(mContext); // 声明LocationClient类
				myListener = new MyLocationListener();
				mLocationClient.registerLocationListener(myListener); // 注册监听函数

				LocationClientOption option = new LocationClientOption();

				option.setAddrType("all"); // 返回的定位结果包含地址信息

				option.setCoorType("bd09ll"); // 设置坐标类型

				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式

				option.setIsNeedAddress(true);

				mLocationClient.setLocOption(option);

				mLocationClient.start();
				// The registered MyLocationListener receives the result and calls stopLocation
				// after the first fix with non-zero coordinates.
				mLocationClient.requestLocation(); // 开始定位			
			}
			MyApplication.nLocationCount = 1;
		}else if(MyApplication.nLocationCount == 2){
			if(mUpLocationInfo != null){
				if(MyApplication.mLongitude!=0 && MyApplication.mLatitude !=0){					
					mUpLocationInfo.updateLocationInfo(MyApplication.mLongitude, MyApplication.mLatitude, MyApplication.mAddr, 0);
				}			
			}		
		}

	}
	
	
	/**
	 * Works whether AMap, Baidu or neither was started. Resetting nLocationCount lets the next
	 * startLocation begin a new request.
	 */
	public void stopLocation(){
		if(mAMapLocManager != null){
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
			mAMapLocManager = null;
		}

		if(mLocationClient != null){
			mLocationClient.stop();
		}
		MyApplication.nLocationCount = 0;
	}
	
	/**
	 * 获取SDK版本号
	 */
	private int getSDKVersionNumber() 
	{
		int sdkVersion;
		try 
		{
			sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
		}
		catch (NumberFormatException e) 
		{
			sdkVersion = 0;
		}
		
		return sdkVersion;
		
	} 
	
	/**
	 * Zero coordinates and a null or empty address leave the previous values, so a partial fix
	 * cannot erase a good one.
	 */
	public void setLocation(double longitude, double latitude, String addr){
		
		if(longitude != 0){
			mLontitude = longitude;
		}
		
		if(latitude != 0){
			mLatitude = latitude;
		}
		
		if(addr!=null && !addr.equals("")){
			mAddr = addr;
		}

	}

	public interface UpdateLocationInfo{
		void updateLocationInfo(double longitude, double latitude, String addr, int errorcode);	
	}
	
	public interface UpdateCityInfo{
		void updateCityInfo(double longitude, double latitude, String city, int errorcode);	
	}

	/**
	 * No-op; fixes are handled by the AMapLocation overload below and by MyLocationListener.
	 */
	@Override
    public void onLocationChanged(Location location) {
    }
	
	public void onStatusChanged(String provider, int status,Bundle extras) {
	}
	
	public void onProviderEnabled(String provider) {
    }
	
	public void onProviderDisabled(String provider) {
    }
	
	/**
	 * Null province, city and district become "" so the address never contains "null". When
	 * province and city match after trimming, only the city remains: both "Shanghai" give the
	 * address " Shanghai" with a leading space.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String addr = "";
			String province = location.getProvince();
			String city =  location.getCity();
			String district =  location.getDistrict();
			
			if(location.getProvince()==null)province = "";//如果为空，全部修改为@“”否则为null
			if(location.getCity()==null)city = "";
			if(location.getDistrict()==null)district = "";
			
			if(!province.equals("") && !city.equals("") && province.trim().equals(city.trim())){
				province = "";
			}
			
			addr = province + " " + city; // 地址信息
			
			// A fix with either coordinate 0 is ignored and the request keeps running; for AMap
			// the error code passed on is always 0.
			if (geoLng != 0 && geoLat != 0) {		
				setLocation(geoLng, geoLat, addr);
				MyApplication.mCity = city;
				
				if(mUpLocationInfo!=null){
					mUpLocationInfo.updateLocationInfo(geoLng, geoLat, addr, 0);
				}
				
				if(mUpCityInfo != null){
					mUpCityInfo.updateCityInfo(geoLng, geoLat, city, 0);
				}
				
				Log.v("updatelocation BD", geoLng + " " + geoLat + " " + addr);
				
				stopLocation();
				
			}
		}
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				String addr = "";
				
				double bd_lon = location.getLongitude();		
				double bd_lat = location.getLatitude();
				String province = location.getProvince();
				String city =  location.getCity();
				String district =  location.getDistrict();
				
				if(location.getProvince()==null)province = "";//如果为空，全部修改为@“”否则为null
				if(location.getCity()==null)city = "";
				if(location.getDistrict()==null)district = "";
				
				if(!province.equals("") && !city.equals("") && province.trim().equals(city.trim())){
					province = "";
				}
				
				addr       = province + " " + city; // 地址信息
				
				// Fixes with a zero coordinate are dropped; otherwise the Baidu locType is
				// forwarded to both callbacks as the error code.
				if (bd_lat != 0 && bd_lon != 0) {
					int errorcode = location.getLocType();
					// The converted pair is read back as latitude at index 0 and longitude at
					// index 1, matching the argument order.
					double[] latlon = MapUtils.Convert_BD09_To_GCJ02(bd_lat, bd_lon);
					
					bd_lat = latlon[0];
					bd_lon = latlon[1];
					
					setLocation(bd_lon, bd_lat, addr);
					MyApplication.mCity = city;
					
					if(mUpLocationInfo!=null){
						mUpLocationInfo.updateLocationInfo(bd_lon, bd_lat, addr, errorcode);
					}
					
					if(mUpCityInfo != null){
						mUpCityInfo.updateCityInfo(bd_lon, bd_lat, city, errorcode);
					}
					
					stopLocation();
					
					Log.v("updatelocation AMap", bd_lon + " " + bd_lat + " " + addr);					
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
