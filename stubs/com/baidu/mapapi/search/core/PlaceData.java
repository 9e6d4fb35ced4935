/*
 * Part of the stand-in for Baidu's search servers: a small data file of places and cities
 * (com/baidu/mapapi/places.json, read from the class path, else from the file named by the system
 * property fenbenex.places.file, default stubs/com/baidu/mapapi/places.json) searched by keyword,
 * city and distance. The file holds GCJ-02 degrees; the search classes take and give Baidu
 * coordinates (BD-09), as the servers do.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaceData {

	public static final class Place {
		public final String uid;
		public final String name;
		public final String tag;
		public final String province;
		public final String city;
		public final String district;
		public final String address;
		public final boolean cater;
		final double lat;
		final double lng;

		Place(JSONObject json) throws JSONException {
			uid = json.getString("uid");
			name = json.getString("name");
			tag = json.optString("tag", "");
			province = json.optString("province", "");
			city = json.optString("city", "");
			district = json.optString("district", "");
			address = json.optString("address", "");
			cater = json.optBoolean("cater", false);
			lat = json.getDouble("lat");
			lng = json.getDouble("lng");
		}

		public LatLng location() {
			return gcj02ToBd09(lat, lng);
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.uid = uid;
			info.name = name;
			info.address = address;
			info.city = city;
			info.location = location();
			info.hasCaterDetails = cater;
			return info;
		}
	}

	public static final class City {
		public final String name;
		public final String province;
		final double lat;
		final double lng;

		City(JSONObject json) throws JSONException {
			name = json.getString("name");
			province = json.optString("province", name);
			lat = json.getDouble("lat");
			lng = json.getDouble("lng");
		}

		public LatLng location() {
			return gcj02ToBd09(lat, lng);
		}
	}

	private static List<Place> places;
	private static List<City> cities;

	private PlaceData() {
	}

	private static synchronized void load() {
		if (places != null) {
			return;
		}
		places = new ArrayList<Place>();
		cities = new ArrayList<City>();
		try {
			JSONObject data = new JSONObject(readData());
			JSONArray cityArray = data.getJSONArray("cities");
			for (int i = 0; i < cityArray.length(); i++) {
				cities.add(new City(cityArray.getJSONObject(i)));
			}
			JSONArray placeArray = data.getJSONArray("places");
			for (int i = 0; i < placeArray.length(); i++) {
				places.add(new Place(placeArray.getJSONObject(i)));
			}
		} catch (IOException e) {
			throw new IllegalStateException("places data not readable", e);
		} catch (JSONException e) {
			throw new IllegalStateException("places data not valid", e);
		}
	}

	private static String readData() throws IOException {
		InputStream in = PlaceData.class.getClassLoader().getResourceAsStream("com/baidu/mapapi/places.json");
		if (in == null) {
			in = new FileInputStream(new File(System.getProperty("fenbenex.places.file",
					"stubs/com/baidu/mapapi/places.json")));
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Places whose name, tag, address or city holds every word of the keyword (an empty keyword
	 * matches all), in the city if one is given, within radius metres of the centre if one is
	 * given, nearest first.
	 */
	public static List<Place> search(String keyword, String city, final LatLng center, int radius) {
		load();
		String[] words = keyword == null ? new String[0] : keyword.trim().split("\\s+");
		List<Place> found = new ArrayList<Place>();
		for (Place place : places) {
			if (city != null && city.length() > 0 && !sameCity(city, place.city)) {
				continue;
			}
			if (center != null && distance(center, place.location()) > radius) {
				continue;
			}
			boolean matches = true;
			for (String word : words) {
				if (word.length() > 0 && !(place.name.contains(word) || place.tag.contains(word)
						|| place.address.contains(word) || place.city.contains(word))) {
					matches = false;
					break;
				}
			}
			if (matches) {
				found.add(place);
			}
		}
		if (center != null) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return Double.compare(distance(center, a.location()), distance(center, b.location()));
				}
			});
		}
		return found;
	}

	public static Place findByUid(String uid) {
		load();
		for (Place place : places) {
			if (place.uid.equals(uid)) {
				return place;
			}
		}
		return null;
	}

	/** The city named by the text (e.g. "上海" or "上海市"), or null. */
	public static City findCity(String text) {
		load();
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		for (City city : cities) {
			if (sameCity(text.trim(), city.name)) {
				return city;
			}
		}
		return null;
	}

	/** The nearest city within 100 km of the point, or null. */
	public static City nearestCity(LatLng point) {
		load();
		City nearest = null;
		double best = 100000;
		for (City city : cities) {
			double d = distance(point, city.location());
			if (d <= best) {
				best = d;
				nearest = city;
			}
		}
		return nearest;
	}

	public static boolean sameCity(String a, String b) {
		return trimCity(a).equals(trimCity(b));
	}

	private static String trimCity(String name) {
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}

	/** Metres between two points (haversine). */
	public static double distance(LatLng a, LatLng b) {
		double r = 6371000;
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// GCJ-02 to Baidu's BD-09 (the published conversion); the location stand-in uses it too.
	public static LatLng gcj02ToBd09(double lat, double lng) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
