/*
 * Caches search data in three files under one directory and keeps the last search mode and city in
 * a private SharedPreferences store. saveToFile writes a JSON string to one of three files chosen
 * by a numeric type. The three FromFile readers read those files back and turn them into typed
 * lists with Jackson, building the generic list type through getCollectionType. saveToPreference
 * and the two getters share the keys search_dian_ping_mode and search_dian_ping_city, and
 * deleteCacheData clears both those keys and all three files. A reader returns an empty list when
 * the text read is empty or parsing throws.
 */
package com.fenbenex.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.utils.FileHelper;

import java.io.IOException;
import java.util.ArrayList;

public class DianPingInfoManager {
	/**
	 * All three cache files live in this one directory; only the file names below tell them apart.
	 */
	private static String fileCachePath = "/fenbenex/download/FileCache";
	private static String cacheNameDPCitys = "dianping_citys";
	private static String cacheNameDPSearchKey = "dianping_search_key";
	private static String cacheNameDPRecordData = "dianping_record_data";

	private ArrayList<DianPingInfo> allData = new ArrayList<DianPingInfo>();
	private ArrayList<DPSearchRecord> searchData = new ArrayList<DPSearchRecord>();
	private Context mContext;
	/**
	 * Opened in private mode under the name likeAndCollected in the constructor, so any other code
	 * using that name reads and writes the same store.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Upper bound on how many entries the search-key and record readers return; a cached list of 8
	 * entries comes back as its first 5.
	 */
	private static final int MAX_RECORD_NUM = 5;

	public DianPingInfoManager(Context context) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences("likeAndCollected",
				Activity.MODE_PRIVATE);
	}

	/**
	 * 1:保存城市列表到缓存中 2：保存搜索关键字到缓存中 3：保存点评数据到缓存中
	 */
	public void saveToFile(String saveData, int type) {
		// Null or empty input returns before any write, so an empty string never overwrites an
		// existing cache file.
		if (saveData == null || saveData.equals("")) {
			return;
		}

		switch (type) {
		case 1:
			FileHelper.write(fileCachePath, cacheNameDPCitys, saveData);
			break;
		case 2:
			FileHelper.write(fileCachePath, cacheNameDPSearchKey, saveData);
			break;
		case 3:
			FileHelper.write(fileCachePath, cacheNameDPRecordData, saveData);
			break;
		// A type other than 1, 2 or 3 writes nothing.
		default:
			break;
		}
	}

	/**
	 * 从缓存中读取城市列表
	 */
	public ArrayList<CityBean> getDPCitysFromFile() {
		ArrayList<CityBean> data = new ArrayList<CityBean>();
		String response = FileHelper.read(fileCachePath, cacheNameDPCitys);
		Log.i("test2 cache", "response=" + response);
		// An empty read means there is no cache, so parsing is skipped and the empty list is
		// returned.
		if (!response.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				// The list type is built at runtime so that Jackson creates CityBean elements
				// instead of generic maps.
				JavaType javaType = getCollectionType(mapper,
						ArrayList.class, CityBean.class);
				ArrayList<CityBean> dataInfos = (ArrayList<CityBean>) mapper
						.readValue(response, javaType);
				// A parsed null or empty list adds nothing, so the caller still receives an empty,
				// non-null list.
				if (dataInfos != null && dataInfos.size() > 0) {
					Log.i("test2 abc", "2222222222");
					data.addAll(dataInfos);
				}else{
					Log.i("test2 abc", "kong kong kong");
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
		return data;
	}

	/**
	 * 从缓存中读取关键字
	 */
	public ArrayList<DPSearchRecord> getDPSearchKeyRecordsFromFile() {
		ArrayList<DPSearchRecord> data = new ArrayList<DPSearchRecord>();
		String response = FileHelper.read(fileCachePath, cacheNameDPSearchKey);
		if (!response.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				JavaType javaType = getCollectionType(mapper, ArrayList.class,
						DPSearchRecord.class);
				ArrayList<DPSearchRecord> dataInfos = (ArrayList<DPSearchRecord>) mapper
						.readValue(response, javaType);
				if (dataInfos != null && dataInfos.size() > 0) {
					// The loop stops once data holds MAX_RECORD_NUM entries, keeping the file's
					// first five in order; with 3 cached keys, all 3 are returned.
					for (int i = 0; i < dataInfos.size()
							&& data.size() < MAX_RECORD_NUM; i++) {
						data.add(dataInfos.get(i));
					}
					return data;
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
		return data;
	}

	/**
	 * 获取缓存的点评数据
	 */
	public ArrayList<DPAndBdInfo> getDPRecordsFromFile() {
		ArrayList<DPAndBdInfo> data = new ArrayList<DPAndBdInfo>();
		String response = FileHelper.read(fileCachePath, cacheNameDPRecordData);
		if (!response.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				JavaType javaType = getCollectionType(mapper, ArrayList.class,
						DPAndBdInfo.class);
				ArrayList<DPAndBdInfo> dataInfos = (ArrayList<DPAndBdInfo>) mapper
						.readValue(response, javaType);
				if (dataInfos != null && dataInfos.size() > 0) {
					// The bound is on the index rather than the result size, which gives the same
					// first five because each element is added.
					for (int i = 0; i < dataInfos.size() && i < MAX_RECORD_NUM; i++) {
						data.add(dataInfos.get(i));
					}
					return data;
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
		return data;
	}

	/***
	 * 获取泛型对象
	 */
	public static JavaType getCollectionType(ObjectMapper mapper,
			Class<?> collectionClass, Class<?>... elementClasses) {
		// Builds a parameterised type such as ArrayList<CityBean> from raw classes; the readers
		// pass it to readValue because a class literal cannot carry the element type.
		return mapper.getTypeFactory().constructParametricType(collectionClass,
				elementClasses);
	}

	/**
	 * 保存数据到Preference
	 */
	public void saveToPreference(int mode, String city) {
		// Both keys go into one edit and commit writes synchronously, so later calls to
		// getSearchMode and getSearchCity see the same saved pair.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("search_dian_ping_mode", mode);
		editor.putString("search_dian_ping_city", city);
		editor.commit();
	}

	/**
	 * 清除点评数据缓存
	 */
	public void deleteCacheData() {
		// Removes the two preference keys first and then deletes all three cache files, so
		// afterwards the readers return empty lists and the getters return their defaults.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove("search_dian_ping_mode");
		editor.remove("search_dian_ping_city");
		editor.commit();

		FileHelper.delete(fileCachePath, cacheNameDPCitys);
		FileHelper.delete(fileCachePath, cacheNameDPSearchKey);
		FileHelper.delete(fileCachePath, cacheNameDPRecordData);
	}

	/**
	 * 获取缓存中的搜索方式
	 */
	public int getSearchMode() {
		// Defaults to mode 1 when no mode has been saved.
		return mPreferences.getInt("search_dian_ping_mode", 1);
	}

	/**
	 * 获取缓存中的搜索城市
	 */
	public String getSearchCity() {
		// An empty string, not null, marks that no city has been saved.
		return mPreferences.getString("search_dian_ping_city", "");
	}
}
