/*
 * Keeps a local SQLite copy of two wine tag trees (specialty and amateur) and of the links from
 * wines to tags, applies add, delete and update batches from the server to them, and answers
 * filter queries over them. One shared instance opens the database file when it is first built,
 * and onDestroy closes it and drops that instance. The update methods record the server's last
 * time in an in-memory LastSaveTime; saveLastUpdateTime writes those times to wine_updatelasttime,
 * and getLastSaveTime reads them back, defaulting to "0". getSpecialtyDetail(int...) and
 * getAmateurDetail build grouped tag lists and cache them in fields that getSpecialtyDetail(int
 * type) later walks, so the builders must run first. Rows that fail to insert go to matching error
 * tables, which getErrorCount totals.
 */
package com.fenbenex.util.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.fenbenex.bean.WineLabel;
import com.fenbenex.bean.WineLabelItem;
import com.fenbenex.bean.WineLabelStruct;
import com.fenbenex.bean.choice.UpdateWineLabelStruct;
import com.fenbenex.bean.choice.UpdateWineLinkStruct;
import com.fenbenex.bean.choice.WineLink;
import com.fenbenex.constants.Constants;
import com.fenbenex.utils.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoiceWineDbManager {
	public static final String DB_NAME = "fenbenex_wine.db";
	public static final String DB_NAME_TEMP = "temp_fenbenex_wine.db";
    /**
     * The one shared instance: getInstance creates it on first use and onDestroy sets it back to
     * null.
     */
    private static ChoiceWineDbManager mChoiceWineDbManager;
    /**
     * Opened in initTables and used by every query and update; closeDataBase closes it but leaves
     * the reference set.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Holds the last grouped specialty result built by getSpecialtyDetail(int...);
     * getSpecialtyDetail(int type) with type 0 reads it and returns an empty list while it is
     * still null.
     */
    private WineLabelStruct mSpecialtyStruct;
    /**
     * Holds the last grouped amateur result built by getAmateurDetail; getSpecialtyDetail(int
     * type) with any non-zero type reads it.
     */
    private WineLabelStruct mAmateurStruct;
    /**
     * Collects the last times from successful update replies until saveLastUpdateTime writes them;
     * nothing here clears the values, so they carry over from one call to the next.
     */
    private LastSaveTime mLastSaveTime = new LastSaveTime();
    
    private ChoiceWineDbManager(){
    	// initTables runs in the constructor, so the database opens as soon as getInstance builds
    	// the instance.
    	initTables();
    }
    
	public static ChoiceWineDbManager getInstance(){
		if (null == mChoiceWineDbManager) {
			mChoiceWineDbManager = new ChoiceWineDbManager();
		}
		return mChoiceWineDbManager;
	}    
	
	public void initTables(){
		// OPEN_READWRITE without a create flag opens only an existing file, so the database must
		// already exist under the external storage path joined with Constants.CACHE_DATABASE.
		mDatabase = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + Constants.CACHE_DATABASE + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// Only the two error tag tables, the error link table and the sync-time table are created
		// here; the tag_specialty, tag_amateur and wine_link tables that other methods query are
		// not. IF NOT EXISTS lets this run on every open without touching existing rows.
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS error_tag_specialty(tag_id int(8) UNIQUE NOT NULL  ,parent_id  int(8)  DEFAULT '0' ,name varchar(64) DEFAULT NULL ,ico_path varchar(64) DEFAULT NULL ,font_color varchar(6) DEFAULT NULL ,menu int(8)  DEFAULT '0' ,orderby int(4) DEFAULT '0' )");//专业
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS error_tag_amateur(tag_id int(8) UNIQUE NOT NULL  ,parent_id  int(8)  DEFAULT '0' ,name varchar(64) DEFAULT NULL ,ico_path varchar(64) DEFAULT NULL ,font_color varchar(6) DEFAULT NULL ,menu int(8)  DEFAULT '0' ,orderby int(4) DEFAULT '0' )");//业余
		// Tag lists default to "|" and hold each id wrapped in its own pipes, such as "|2||5|". The LIKE
		// patterns built in the query methods depend on this layout.
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS error_wine_link(wine_id bigint(20) UNIQUE NOT NULL ,tag_list_amateur varchar(1000) DEFAULT '|' ,tag_list_specialty varchar(1000) DEFAULT '|' )");//关联
		// Holds the three last sync times; saveLastUpdateTime updates its rows or inserts one when
		// the table is empty.
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS wine_updatelasttime(tag_specialty_lt bigint(20) DEFAULT 0 ,tag_amateur_lt bigint(20) DEFAULT 0 ,tag_link_lt bigint(20) DEFAULT 0 )");//当前同步时间
	    Log.i("test ready database", "initTables");
	}
	
	/**
	 * 获取默认的分类标签
	 */
	public ArrayList<WineLabel> getSpecialty(){
		ArrayList<WineLabel> result = new ArrayList<WineLabel>();
		if (mDatabase != null) {
			// Menu entries are the specialty tags whose menu is greater than zero, in orderby
			// order. Names and icon paths pass through convertFromDatabase, the reverse of the
			// convertToDatabase step used when rows are written. With no database the list is
			// empty.
			Cursor cursor = mDatabase.rawQuery("SELECT tag_id,parent_id,name,ico_path FROM tag_specialty WHERE menu>0 ORDER BY orderby ASC", null);
			while (cursor.moveToNext()) {
				int tag_id = cursor.getInt(cursor.getColumnIndex("tag_id"));
				int parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
				String name = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("name")));
				String ico_path = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("ico_path")));
				WineLabel choiceWine = new WineLabel();
				choiceWine.setTag_id(tag_id);
				choiceWine.setParent_id(parent_id);
				choiceWine.setName(name);
				choiceWine.setIco_path(ico_path);
				result.add(choiceWine);
			}
			cursor.close();
		}
		return result;
	}
	
    /** 
     * 冒泡排序    由小到大 
     * @param unsorted 待排序数组 
     */  
    static void bubble_sort(int[] unsorted)  
    {  
        // Sorting happens in place, so the caller's array is reordered; each detail builder and
        // getResultWineIds relies on that.
        if(null==unsorted) return;  
        // Each pass i swaps any later smaller value into slot i, so slot i ends up holding the
        // minimum of the rest. For {5,2,3}: i=0 swaps 5 and 2, giving {2,5,3}; i=1 swaps 5 and 3,
        // giving {2,3,5}.
        for(int i=0;i<unsorted.length;i++)  
            for(int j=i;j<unsorted.length;j++)  
                if(unsorted[i]>unsorted[j])  
                {  
                    int temp=unsorted[i];  
                    unsorted[i]=unsorted[j];  
                    unsorted[j]=temp;  
                }  
    }  

	/**
	 * 获取默认的专业分类详情
	 * @params type 类型:0代表专业，1代表业余
	 */
	public ArrayList<WineLabel> getSpecialtyDetail(int type){
		// Reads only the cached structs, not the database, so it returns an empty list until
		// getSpecialtyDetail(int...) or getAmateurDetail has filled them; type 0 picks specialty
		// and any other value picks amateur.
		ArrayList<WineLabel> result = new ArrayList<WineLabel>();
		if (type == 0) {
			if (null != mSpecialtyStruct) {
				ArrayList<WineLabelItem> items = mSpecialtyStruct.getData();
				if (items != null && items.size() > 0) {
					for (WineLabelItem item : items) {
						ArrayList<WineLabel> labels = item.getDatas();
						if (labels != null) {
							for (int i = 0; i < labels.size(); i++) {
								WineLabel label = labels.get(i);
								// Marks the final label of each group; the flag is written on the
								// label objects that the cached struct still holds.
								if (i == labels.size() - 1) {
									//最后一个
									label.setLast_item(true);
								}else {
									label.setLast_item(false);
								}
								result.add(label);
							}
						}
					}
				}else {
					// An empty group list ends the method early with the empty result; a null
					// struct falls through to the same empty return at the end.
					return result;
				}
			}
		}else{
			if (null != mAmateurStruct) {
				ArrayList<WineLabelItem> items = mAmateurStruct.getData();
				if (items != null && items.size() > 0) {
					for (WineLabelItem item : items) {
						ArrayList<WineLabel> labels = item.getDatas();
						if (labels != null) {
							for (int i = 0; i < labels.size(); i++) {
								WineLabel label = labels.get(i);
								if (i == labels.size() - 1) {
									//最后一个
									label.setLast_item(true);
								}else {
									label.setLast_item(false);
								}
								result.add(label);
							}
						}
					}
				}else {
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取默认的专业分类详情
	 */
	public WineLabelStruct getSpecialtyDetail(int... tagIds){
		// The cached struct is reused across calls, and only its count and data are replaced; when
		// mDatabase is null, the struct comes back unchanged.
		if (null == mSpecialtyStruct) {
			mSpecialtyStruct = new WineLabelStruct();
		}
		ArrayList<WineLabelItem> datas = new ArrayList<WineLabelItem>();
		if (mDatabase != null) {
			//对标签id排序
			bubble_sort(tagIds);	
			// Sorting first makes the LIKE pattern list the ids in ascending order. For ids {5,2},
			// sorted to {2,5}, match becomes "%|2|%|5|%" and strNotRelativeTagIds becomes "2,5";
			// the pattern matches a tag list holding |2| with |5| somewhere after it.
			String match = "%";
			String strNotRelativeTagIds = "";
			String strRelativeTagIds = "";
			String[] relativeArgs = new String[0];
			Cursor cursor;
			// With no ids the count is zero and the related-id lists stay empty, so the child
			// queries below list every child of each parent.
			if (tagIds == null || tagIds.length == 0) {
				mSpecialtyStruct.setCount(0);
			}else {
				if (tagIds != null && tagIds.length != 0) {
					for (int i = 0; i < tagIds.length; i++) {
						match += "|" + tagIds[i] + "|%";
						if (i == tagIds.length - 1) {
							strNotRelativeTagIds += tagIds[i];
						}else {
							strNotRelativeTagIds += tagIds[i] + ",";
						}						
					}
				}
				//查询关联的标签id
				if (tagIds != null && tagIds.length != 0) {
					// The count set below is the number of link rows whose specialty list matches
					// every selected id, that is, how many wines the current selection leaves.
					cursor = mDatabase.rawQuery("SELECT tag_list_specialty,wine_id FROM wine_link WHERE tag_list_specialty LIKE '" + match + "' ORDER BY orderby ASC", null);
				}else {
					cursor = mDatabase.rawQuery("SELECT tag_list_specialty,wine_id FROM wine_link  ORDER BY orderby ASC", null);
				}
				mSpecialtyStruct.setCount(cursor.getCount());
				ArrayList<String> relativeTagIds = new ArrayList<String>();			
				// Gathers each distinct tag id that appears on any matching wine, as strings;
				// these are the tags that could narrow the selection further.
				while (cursor.moveToNext()) {
					String tagSpe = cursor.getString(cursor.getColumnIndex("tag_list_specialty"));
					// The pipe is escaped because split takes a regex. Splitting "|2||5|" yields
					// empty strings between the ids, which the length check below skips.
					String[] tags = tagSpe.split("\\|");
					for (String tag : tags) {
						if (null != tag && tag.length() > 0 && !relativeTagIds.contains(tag)) {
							relativeTagIds.add(tag);
						}
					}				
				}
				cursor.close();
				// Builds one placeholder per distinct id, such as "?,?,?" for three ids, filled
				// from relativeArgs in the same order.
				for (int i = 0; i < relativeTagIds.size(); i++) {
					if (i == relativeTagIds.size() - 1) {
						strRelativeTagIds += "?";
					} else {
						strRelativeTagIds += "?,";
					}
				}
				relativeArgs = relativeTagIds.toArray(new String[relativeTagIds.size()]);
			}							
			//查询父标签
			cursor = mDatabase.rawQuery("SELECT * FROM tag_specialty WHERE parent_id=0 ORDER BY orderby ASC", null);
			HashMap<Integer, String> parentLabels = new HashMap<Integer, String>();
			ArrayList<WineLabel> pLabels = new ArrayList<WineLabel>();
			while (cursor.moveToNext()) {
				int pId = cursor.getInt(cursor.getColumnIndex("parent_id"));
				int tId = cursor.getInt(cursor.getColumnIndex("tag_id"));
				String name = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("name")));				
				parentLabels.put(pId, name);
				WineLabel choiceWine = new WineLabel();
				choiceWine.setTag_id(tId);
				choiceWine.setParent_id(pId);
				choiceWine.setName(name);
				pLabels.add(choiceWine);
			}
			cursor.close();
			//查询子标签
			for (int i = 0; i < pLabels.size(); i++) {
				WineLabel pChoiceWine = pLabels.get(i);
				WineLabelItem item = new WineLabelItem();
				item.setName(pChoiceWine.getName());
				ArrayList<WineLabel> choiceWines = new ArrayList<WineLabel>();
				// With a selection, a child is kept only if it appears on some matching wine and
				// is not itself already selected. The parent id and selected ids are joined into
				// the SQL text, while the related ids go in as bound arguments.
				if (tagIds != null && tagIds.length != 0) {
					//取出相关标签
					cursor = mDatabase.rawQuery("SELECT * FROM tag_specialty WHERE parent_id=" + pChoiceWine.getTag_id() + " AND tag_id IN (" + strRelativeTagIds + ")" + " AND tag_id NOT IN (" + strNotRelativeTagIds + ") ORDER BY orderby ASC", relativeArgs);				
				}else {
					cursor = mDatabase.rawQuery("SELECT * FROM tag_specialty WHERE parent_id=" + pChoiceWine.getTag_id() + " ORDER BY orderby ASC", null);			
				}
				while (cursor.moveToNext()) {
					int pId = cursor.getInt(cursor.getColumnIndex("parent_id"));
					int tId = cursor.getInt(cursor.getColumnIndex("tag_id"));
					String name = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("name")));
					String ico_path = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("ico_path")));
					WineLabel choiceWine = new WineLabel();
					choiceWine.setTag_id(tId);
					choiceWine.setParent_id(pId);
					choiceWine.setName(name);
					choiceWine.setIco_path(ico_path);
					choiceWines.add(choiceWine);
				}
				cursor.close();
				// Groups left with no children are dropped, so the result can hold fewer groups
				// than there are parents.
				if (choiceWines != null && choiceWines.size() > 0) {
					item.setDatas(choiceWines);
					datas.add(item);
				}			
			}	
			// Replaces the cached group list that getSpecialtyDetail(int type) later flattens.
			mSpecialtyStruct.setData(datas);
		}	
		return mSpecialtyStruct;
	}
	
	/**
	 * 结果集
	 * @param tagIds
	 */
	public ArrayList<Integer> getResultWineIds(int type,int...tagIds){
		// Returns the ids of wines whose tag list in the chosen tree contains all the given ids in
		// sorted order, using the same pattern as the detail builders. Type 0 searches the
		// specialty lists and any other value the amateur lists. An empty array leaves the pattern
		// as "%", which matches any non-null list.
		ArrayList<Integer> result = new ArrayList<Integer>();
		//对标签id排序
		bubble_sort(tagIds);
		Cursor cursor;
		String match = "%";
		String strNotRelativeTagIds = "";
		for (int i = 0; i < tagIds.length; i++) {
			match += "|" + tagIds[i] + "|%";
			if (i == tagIds.length - 1) {
				strNotRelativeTagIds += tagIds[i];
			}else {
				strNotRelativeTagIds += tagIds[i] + ",";
			}						
		}
		if (type == 0) {
			//专业获取结果集
			cursor = mDatabase.rawQuery("SELECT wine_id FROM wine_link WHERE tag_list_specialty LIKE '" + match + "' ORDER BY orderby ASC", null);
		}else {
			//业余获取结果集
			cursor = mDatabase.rawQuery("SELECT wine_id FROM wine_link WHERE tag_list_amateur LIKE '" + match + "' ORDER BY orderby ASC", null);
		}		
		while (cursor.moveToNext()) {
			// Ids are read as int and returned in the query's orderby order.
			int wineId = cursor.getInt(cursor.getColumnIndex("wine_id"));
			result.add(wineId);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * The database is closed and the singleton reference is cleared. The next getInstance builds
	 * a new instance and opens the database again.
	 */
	public void onDestroy(){
		closeDataBase();
		mChoiceWineDbManager = null;
	}
	
	/**
	 * The reference stays set after closing, so only a new instance from getInstance opens the
	 * database again.
	 */
	private void closeDataBase(){
		if (mDatabase != null) {
			mDatabase.close();
		}
	}
	
	/**
	 * Packs a label into the seven bound values in the tag tables' column order: tag_id,
	 * parent_id, name, icon path, font_color, menu, orderby. Name and icon path arrive already
	 * converted, and every value goes through String.valueOf; SQLite's column affinity turns
	 * numeric text back into integers in the int columns.
	 */
	private Object[] labelArgs(WineLabel wineLabel, String name, String icoPath){
		return new Object[]{String.valueOf(wineLabel.getTag_id()), String.valueOf(wineLabel.getParent_id()), String.valueOf(name),
				String.valueOf(icoPath), String.valueOf(wineLabel.getFont_color()), String.valueOf(wineLabel.getMenu()),
				String.valueOf(wineLabel.getOrderby())};
	}
	
	/**
	 * Applies one server batch to a tag tree: type 0 targets tag_specialty and
	 * error_tag_specialty, any other value targets tag_amateur and error_tag_amateur. Nothing is
	 * written unless getSuccess returns the string "true".
	 */
	public void updateWineLabelTable(UpdateWineLabelStruct struct,int type){
		if (null != struct) {
			String table;
			String errorTable;
			if (type == 0) {
				table = "tag_specialty";
				errorTable = "error_tag_specialty";
				// The server's last time is recorded only when this reply is a success, so
				// saveLastUpdateTime stores it only then.
				if ("true".equals(struct.getSuccess())) {
					mLastSaveTime.specialtyLastTime = struct.getLast_time();
				}
			}else {
				table = "tag_amateur";
				errorTable = "error_tag_amateur";
				if ("true".equals(struct.getSuccess())) {
					mLastSaveTime.amateurLastTime = struct.getLast_time();
				}
			}
			//插入出错的数据
			ArrayList<WineLabel> addErrorWineLabels = new ArrayList<WineLabel>();
			// Adds, deletes, updates and error rows all run in one transaction.
			// setTransactionSuccessful is reached only at the end, so if any statement outside the
			// inner catches throws, endTransaction in the finally block rolls back the whole
			// batch.
			if (null != struct && struct.getSuccess() != null && struct.getSuccess().equals("true")) {
				//服务器上标签修改成功
				mDatabase.beginTransaction();
				try {
				//插入新的数据
				for (WineLabel wineLabel : struct.getData_add()) {
					//插入之前，先编码转换
					String name = DbHelper.convertToDatabase(wineLabel.getName());
					String icoPath = DbHelper.convertToDatabase(wineLabel.getIco_path());
					// INSERT OR IGNORE skips a label whose tag_id already exists without raising
					// an exception, so such a duplicate is neither inserted nor logged; only an
					// SQLException puts the label in addErrorWineLabels.
					String sql = "INSERT OR IGNORE INTO '" + table + "' VALUES (?,?,?,?,?,?,?)";
					try {
						mDatabase.execSQL(sql, labelArgs(wineLabel, name, icoPath));
						ContentValues values = new ContentValues();
						mDatabase.insert("", "", values);
					} catch (SQLException e) {
						addErrorWineLabels.add(wineLabel);
					}
				}
				//删除现有数据
				for (WineLabel wineLabel : struct.getData_del()) {
					// Deletes run after the adds, so an id sent in both lists ends up removed; an
					// id that is not present deletes nothing.
					mDatabase.delete(table, "tag_id=?", new String[]{String.valueOf(wineLabel.getTag_id())});
				}
				//修改现有数据
				for (WineLabel wineLabel : struct.getData_update()) {
					// Only fields with a usable value go into the update. parent_id 0 and null or
					// empty strings are left out, so those columns keep their stored values and
					// this path cannot move a tag to parent 0. A tag_id that is not present
					// changes no row.
					ContentValues values = new ContentValues();
					values.put("tag_id", wineLabel.getTag_id());
					if (wineLabel.getParent_id() != 0) {
						values.put("parent_id", wineLabel.getParent_id());
					}
					if (wineLabel.getName() != null && !wineLabel.getName().equals("")) {
						values.put("name", DbHelper.convertToDatabase(wineLabel.getName()));		
					}	
					if (wineLabel.getIco_path() != null && !wineLabel.getIco_path().equals("")) {
						values.put("ico_path", DbHelper.convertToDatabase(wineLabel.getIco_path()));		
					}	
					if (wineLabel.getFont_color() != null && !wineLabel.getFont_color().equals("")) {
						values.put("font_color", wineLabel.getFont_color());		
					}	
					if (wineLabel.getMenu() != null && !wineLabel.getMenu().equals("")) {
						values.put("menu", wineLabel.getMenu());		
					}	
					if (wineLabel.getOrderby() != null && !wineLabel.getOrderby().equals("")) {
						values.put("orderby", wineLabel.getOrderby());		
					}			
					mDatabase.update(table, values, "tag_id=?", new String[]{String.valueOf(wineLabel.getTag_id())});
				}
				// Failed adds are copied into the error table inside the same transaction;
				// failures here are caught and dropped, so they do not roll back the batch.
				if (addErrorWineLabels != null && addErrorWineLabels.size() > 0) {
					for (WineLabel wineLabel : addErrorWineLabels) {
						//插入之前，先编码转换
						String name = DbHelper.convertToDatabase(wineLabel.getName());
						String icoPath = DbHelper.convertToDatabase(wineLabel.getIco_path());
						String sql = "INSERT OR IGNORE INTO '" + errorTable + "' VALUES (?,?,?,?,?,?,?)";
						try {
							mDatabase.execSQL(sql, labelArgs(wineLabel, name, icoPath));
						} catch (SQLException e) {
						}
					}
				}
				mDatabase.setTransactionSuccessful();
				} finally {
				mDatabase.endTransaction();
				}
			}	
			// The list is local, so clearing it only releases its references.
			if (null != addErrorWineLabels) {
				addErrorWineLabels.clear();
			}
		}
	}
	
	/**
	 * Follows the same flow as updateWineLabelTable for wine_link rows keyed by wine_id, copying
	 * failed adds to error_wine_link.
	 */
	public void updateWineLinkTable(UpdateWineLinkStruct struct){
		if (null != struct) {
			String table = "wine_link";
			String errorTable = "error_wine_link";
			// As with labels, the time is kept only if the reply is a success.
			if ("true".equals(struct.getSuccess())) {
				mLastSaveTime.wineLinkLastTime = struct.getLast_time();
			}
			//插入出错的数据
			ArrayList<WineLink> addErrorWineLinks = new ArrayList<WineLink>();
			if (null != struct && struct.getSuccess() != null && struct.getSuccess().equals("true")) {
				//服务器上标签修改成功
				mDatabase.beginTransaction();
				try {
				//插入新的数据
				for (WineLink wineLink : struct.getData_add()) {
					// Binds three values in column order: wine_id, amateur tag list, specialty tag
					// list. The lists are stored as sent, so they must already use the
					// pipe-wrapped layout that the LIKE queries match against.
					String sql = "INSERT OR IGNORE INTO '" + table + "' VALUES (?,?,?)";
					try {
						mDatabase.execSQL(sql, new Object[]{String.valueOf(wineLink.getWine_id()), String.valueOf(wineLink.getTag_list_amateur()),
								String.valueOf(wineLink.getTag_list_specialty())});
					} catch (SQLException e) {
						addErrorWineLinks.add(wineLink);
					}
				}
				//删除现有数据
				for (WineLink wineLink : struct.getData_del()) {
					// Deletes follow the adds, so a wine sent in both lists is gone afterwards.
					mDatabase.delete(table, "wine_id=?", new String[]{String.valueOf(wineLink.getWine_id())});
				}
				//修改现有数据
				for (WineLink wineLink : struct.getData_update()) {
					// Null or empty tag lists are skipped, so an update cannot clear a list; each
					// list that is kept replaces the stored one whole.
					ContentValues values = new ContentValues();
					values.put("wine_id", wineLink.getWine_id());
					if (wineLink.getTag_list_amateur() != null && !wineLink.getTag_list_amateur().equals("")) {
						values.put("tag_list_amateur", wineLink.getTag_list_amateur());		
					}	
					if (wineLink.getTag_list_specialty() != null && !wineLink.getTag_list_specialty().equals("")) {
						values.put("tag_list_specialty", wineLink.getTag_list_specialty());		
					}			
					mDatabase.update(table, values, "wine_id=?", new String[]{String.valueOf(wineLink.getWine_id())});
				}
				//插入到错误表中
				if (addErrorWineLinks != null && addErrorWineLinks.size() > 0) {
					// Failures while writing to the error table are swallowed inside the same
					// transaction.
					for (WineLink wineLink : addErrorWineLinks) {
						String sql = "INSERT OR IGNORE INTO '" + errorTable + "' VALUES (?,?,?)";					
						try {
							mDatabase.execSQL(sql, new Object[]{String.valueOf(wineLink.getWine_id()), String.valueOf(wineLink.getTag_list_amateur()),
									String.valueOf(wineLink.getTag_list_specialty())});
						} catch (SQLException e) {
						}
					}
				}				
				mDatabase.setTransactionSuccessful();
				} finally {
				mDatabase.endTransaction();
				}
			}	
			if (null != addErrorWineLinks) {
				addErrorWineLinks.clear();
			}
		}
	}
	
	/**
	 * 更新上次同步时间
	 */
	public void saveLastUpdateTime(){
		// Merges the in-memory times over the stored ones: a non-empty value from mLastSaveTime
		// wins, otherwise the stored value is kept. Call this after the update methods so their
		// last times are included.
		String lastSpecialtyTime;
		String lastAmateurTime;
		String lastWineLinkTime;
		Cursor cursor = mDatabase.rawQuery("select * from wine_updatelasttime", null);
		// moveToLast tells whether any row exists and positions the cursor on the values used as
		// the base of the merge.
		if (cursor.moveToLast()) {
			//更新数据
			lastSpecialtyTime = cursor.getString(cursor.getColumnIndex("tag_specialty_lt"));
			lastAmateurTime = cursor.getString(cursor.getColumnIndex("tag_amateur_lt"));
			lastWineLinkTime = cursor.getString(cursor.getColumnIndex("tag_link_lt"));
			//修改
			if (mLastSaveTime != null && mLastSaveTime.specialtyLastTime != null && !mLastSaveTime.specialtyLastTime.equals("")) {
				lastSpecialtyTime = mLastSaveTime.specialtyLastTime;
			}
			if (mLastSaveTime != null && mLastSaveTime.amateurLastTime != null && !mLastSaveTime.amateurLastTime.equals("")) {
				lastAmateurTime = mLastSaveTime.amateurLastTime;
			}
			if (mLastSaveTime != null && mLastSaveTime.wineLinkLastTime != null && !mLastSaveTime.wineLinkLastTime.equals("")) {
				lastWineLinkTime = mLastSaveTime.wineLinkLastTime;
			}	
			// The UPDATE has no WHERE clause, so it rewrites every row with the merged times.
			mDatabase.execSQL("UPDATE wine_updatelasttime SET tag_specialty_lt=?,tag_amateur_lt=?,tag_link_lt=?",
					new Object[]{lastSpecialtyTime, lastAmateurTime, lastWineLinkTime});
		}else {
			//插入数据
			String sql = "INSERT INTO wine_updatelasttime VALUES (?,?,?)";					
			// On an empty table the in-memory times are inserted as String.valueOf text; an
			// SQLException here is ignored and leaves the table empty.
			try {
				mDatabase.execSQL(sql, new Object[]{String.valueOf(mLastSaveTime.specialtyLastTime),
						String.valueOf(mLastSaveTime.amateurLastTime), String.valueOf(mLastSaveTime.wineLinkLastTime)});
			} catch (SQLException e) {
			}
		}
		cursor.close();
	}
	
	/**
	 * 统计各错误表中的记录总数
	 */
	public int getErrorCount(){
		// Adds up the row counts of the three error tables. Each table is counted in its own try
		// block, so a failed count adds nothing for that table while the others still count; the
		// result is zero when all fail or all are empty.
		String table;
		int result = 0;
		int count = 0;
		//tag_specialty 
		table = "error_tag_specialty";
		try {
			// count(*) without GROUP BY always yields exactly one row, so column 0 after
			// moveToFirst holds the count.
			Cursor cursor = mDatabase.rawQuery("SELECT count(*) from " + table,null);  
			cursor.moveToFirst();  
			count = cursor.getInt(0);
			cursor.close();
			result += count;
		} catch (Exception e) {
		}

		//tag_amateur
		table = "error_tag_amateur";
		try {
			Cursor cursor = mDatabase.rawQuery("SELECT count(*) from " + table,null);  
			cursor.moveToFirst();  
			count = cursor.getInt(0);
			cursor.close();
			result += count;
		} catch (Exception e) {
		}

		//wine_link
		table = "error_wine_link";
		try {
			Cursor cursor = mDatabase.rawQuery("SELECT count(*) from " + table,null);  
			cursor.moveToFirst();  
			count = cursor.getInt(0);
			cursor.close();
			result += count;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 获取上次更新时间
	 */
	public LastSaveTime getLastSaveTime(){
		// Builds a new LastSaveTime from the last stored row rather than returning mLastSaveTime;
		// when the table is empty every time is the string "0".
		LastSaveTime lastTime = new LastSaveTime();
		String lastSpecialtyTime;
		String lastAmateurTime;
		String lastWineLinkTime;
		Cursor cursor = mDatabase.rawQuery("select * from wine_updatelasttime", null);
		if (cursor.moveToLast()) {
			// Times are read as strings, so numbers stored in the bigint columns come back as
			// their decimal text.
			lastSpecialtyTime = cursor.getString(cursor.getColumnIndex("tag_specialty_lt"));
			lastAmateurTime = cursor.getString(cursor.getColumnIndex("tag_amateur_lt"));
			lastWineLinkTime = cursor.getString(cursor.getColumnIndex("tag_link_lt"));
			lastTime.amateurLastTime = lastAmateurTime;
			lastTime.specialtyLastTime = lastSpecialtyTime;
			lastTime.wineLinkLastTime = lastWineLinkTime;
		}else {
			lastTime.amateurLastTime = "0";
			lastTime.specialtyLastTime = "0";
			lastTime.wineLinkLastTime = "0";
		}
		cursor.close();
		return lastTime;
	}
	
	/**
	 * 业余分类详情
	 */
	public WineLabelStruct getAmateurDetail(int... tagIds){
		// Builds the amateur groups the same way getSpecialtyDetail(int...) builds the specialty
		// ones, over tag_amateur and the amateur link lists, and caches the result in
		// mAmateurStruct for getSpecialtyDetail(int type) with a non-zero type.
		if (null == mAmateurStruct) {
			mAmateurStruct = new WineLabelStruct();
		}
		ArrayList<WineLabelItem> datas = new ArrayList<WineLabelItem>();
		if (mDatabase != null) {
			//对标签id排序
			bubble_sort(tagIds);	
			String match = "%";
			String strNotRelativeTagIds = "";
			String strRelativeTagIds = "";
			String[] relativeArgs = new String[0];
			Cursor cursor;
			if (tagIds == null || tagIds.length == 0) {
				mAmateurStruct.setCount(0);
			}else {
				if (tagIds != null && tagIds.length != 0) {
					for (int i = 0; i < tagIds.length; i++) {
						match += "|" + tagIds[i] + "|%";
						if (i == tagIds.length - 1) {
							strNotRelativeTagIds += tagIds[i];
						}else {
							strNotRelativeTagIds += tagIds[i] + ",";
						}						
					}
				}			
				//查询关联的标签id
				cursor = mDatabase.rawQuery("SELECT tag_list_amateur,wine_id FROM wine_link WHERE tag_list_amateur LIKE '" + match + "' ORDER BY orderby ASC", null);
				// The count is the number of links whose amateur list holds every selected id.
				mAmateurStruct.setCount(cursor.getCount());
				ArrayList<String> relativeTagIds = new ArrayList<String>();			
				while (cursor.moveToNext()) {
					String tagSpe = cursor.getString(cursor.getColumnIndex("tag_list_amateur"));
					// Each amateur list is split on the escaped pipe; empty pieces between ids are
					// skipped and duplicates are ignored.
					String[] tags = tagSpe.split("\\|");
					for (String tag : tags) {
						if (null != tag && tag.length() > 0 && !relativeTagIds.contains(tag)) {
							relativeTagIds.add(tag);
						}
					}				
				}
				cursor.close();
				for (int i = 0; i < relativeTagIds.size(); i++) {
					if (i == relativeTagIds.size() - 1) {
						strRelativeTagIds += "?";
					} else {
						strRelativeTagIds += "?,";
					}
				}
				relativeArgs = relativeTagIds.toArray(new String[relativeTagIds.size()]);
			}							
			//查询父标签
			cursor = mDatabase.rawQuery("SELECT * FROM tag_amateur WHERE parent_id=0 ORDER BY orderby ASC", null);
			HashMap<Integer, String> parentLabels = new HashMap<Integer, String>();
			ArrayList<WineLabel> pLabels = new ArrayList<WineLabel>();
			while (cursor.moveToNext()) {
				int pId = cursor.getInt(cursor.getColumnIndex("parent_id"));
				int tId = cursor.getInt(cursor.getColumnIndex("tag_id"));
				String name = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("name")));				
				parentLabels.put(pId, name);
				WineLabel choiceWine = new WineLabel();
				choiceWine.setTag_id(tId);
				choiceWine.setParent_id(pId);
				choiceWine.setName(name);
				pLabels.add(choiceWine);
			}
			cursor.close();
			//查询子标签
			for (int i = 0; i < pLabels.size(); i++) {
				WineLabel pChoiceWine = pLabels.get(i);
				WineLabelItem item = new WineLabelItem();
				item.setName(pChoiceWine.getName());
				ArrayList<WineLabel> choiceWines = new ArrayList<WineLabel>();
				// With ids, a child must appear on a matching wine and not already be selected;
				// without ids every child of the parent is listed.
				if (tagIds != null && tagIds.length != 0) {
					//取出相关标签
					cursor = mDatabase.rawQuery("SELECT * FROM tag_amateur WHERE parent_id=" + pChoiceWine.getTag_id() + " AND tag_id IN (" + strRelativeTagIds + ")" + " AND tag_id NOT IN (" + strNotRelativeTagIds + ") ORDER BY orderby ASC", relativeArgs);				
				}else {
					cursor = mDatabase.rawQuery("SELECT * FROM tag_amateur WHERE parent_id=" + pChoiceWine.getTag_id() + " ORDER BY orderby ASC", null);			
				}
				while (cursor.moveToNext()) {
					int pId = cursor.getInt(cursor.getColumnIndex("parent_id"));
					int tId = cursor.getInt(cursor.getColumnIndex("tag_id"));
					String name = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("name")));
					String ico_path = DbHelper.convertFromDatabase(cursor.getString(cursor.getColumnIndex("ico_path")));
					WineLabel choiceWine = new WineLabel();
					choiceWine.setTag_id(tId);
					choiceWine.setParent_id(pId);
					choiceWine.setName(name);
					choiceWine.setIco_path(ico_path);
					choiceWines.add(choiceWine);
				}
				cursor.close();
				// Groups with no children are left out.
				if (choiceWines != null && choiceWines.size() > 0) {
					item.setDatas(choiceWines);
					datas.add(item);
				}			
			}	
			mAmateurStruct.setData(datas);
		}	
		return mAmateurStruct;
	}
	
	/**
	 * Holds the three last sync times as strings, one per synced table; the update methods fill
	 * mLastSaveTime, and getLastSaveTime fills a new instance from the database.
	 */
	public class LastSaveTime{
		public String specialtyLastTime;
		public String amateurLastTime;
		public String wineLinkLastTime;
	}
}
