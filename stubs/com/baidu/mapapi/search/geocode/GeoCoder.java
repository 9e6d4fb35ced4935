/*
 * Stand-in for Baidu's search SDK GeoCoder (the geocoding server is replaced by PlaceData).
 * geocode finds the named place in the city (or the city itself); reverseGeoCode gives the
 * address of the nearest place within 1 km (else the city's name), the city within 100 km and the
 * places within 1 km, nearest first. Answers reach the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

	private static final int NEARBY_RADIUS = 1000;
	private static final int NEARBY_MAX = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		if (option == null || option.address == null || option.address.trim().length() == 0) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				GeoCodeResult result = new GeoCodeResult(find(option.city, option.address.trim()));
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	// A place of that name first, then one whose address holds the text, then the city named.
	private static LatLng find(String city, String address) {
		List<PlaceData.Place> candidates = PlaceData.search(address, city, null, 0);
		for (PlaceData.Place place : candidates) {
			if (place.name.equals(address)) {
				return place.location();
			}
		}
		for (PlaceData.Place place : candidates) {
			if (place.name.contains(address) || place.address.contains(address)) {
				return place.location();
			}
		}
		PlaceData.City named = PlaceData.findCity(address);
		if (named != null) {
			return named.location();
		}
		return null;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				ReverseGeoCodeResult result = reverse(option.location);
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static ReverseGeoCodeResult reverse(LatLng point) {
		PlaceData.City city = PlaceData.nearestCity(point);
		if (city == null) {
			return new ReverseGeoCodeResult(null, null, null);
		}
		List<PlaceData.Place> nearby = PlaceData.search("", city.name, point, NEARBY_RADIUS);
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = city.province;
		detail.city = city.name;
		String address = city.name;
		if (!nearby.isEmpty()) {
			detail.district = nearby.get(0).district;
			address = nearby.get(0).address;
		}
		List<PoiInfo> poiList = new ArrayList<PoiInfo>();
		for (int i = 0; i < nearby.size() && i < NEARBY_MAX; i++) {
			poiList.add(nearby.get(i).toPoiInfo());
		}
		return new ReverseGeoCodeResult(address, detail, poiList);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
