/*
 * Benchmarks SQLite writes against a database file in external storage. Button handlers open the
 * database and the wine_temp table, then insert, update or delete rows on a worker thread,
 * reporting progress and elapsed seconds through mUIHandler into tvTime. Inserts run either as one
 * statement per row or as one multi-row INSERT per pass. The row and pass counts come from the
 * input fields, and the checkbox chooses whether to use a transaction. Each worker takes a
 * reference on mDatabase before it starts and releases it when it finishes.
 */
package com.fenbenex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenex.ui.base.UmengCoutingBaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TestDatabaseActivity extends UmengCoutingBaseActivity {

	/**
	 * Shared by the UI thread and every worker; it is opened in onCreateDatabase and closed in
	 * onDestroy.
	 */
	private SQLiteDatabase mDatabase;
	
	private EditText edtAddCount,edtAddMulti,edtUpdateTo;
	private CheckBox chkShiWu;
	private TextView tvTime;
	/**
	 * One complete single-row INSERT, run once per row by onAddOneByOne.
	 */
	private static String TEST_SQL = "INSERT INTO 'wine_temp' VALUES ('1', '德国5.5度马里奥起泡白葡萄酒', '5.5/0 Morio-Muskat', '|8362|9932|4538|6228|143|4986|3629|4049|3947|', '|6377|9048|4952|8678|8233|3942|6822|5651|3409|')";
	private static String TEST_SQL_PART_1 = "INSERT INTO 'wine_temp' VALUES ";
	/**
	 * onAddAll appends PART_1, then PART_2 for each row but the last, then PART_3, which is PART_2
	 * without the trailing comma; with count 3 this gives PART_1 + PART_2 + PART_2 + PART_3.
	 */
	private static String TEST_SQL_PART_2 = "('1', '德国5.5度马里奥起泡白葡萄酒', '5.5/0 Morio-Muskat', '|8362|9932|4538|6228|143|4986|3629|4049|3947|', '|6377|9048|4952|8678|8233|3942|6822|5651|3409|'),";
	private static String TEST_SQL_PART_3 = "('1', '德国5.5度马里奥起泡白葡萄酒', '5.5/0 Morio-Muskat', '|8362|9932|4538|6228|143|4986|3629|4049|3947|', '|6377|9048|4952|8678|8233|3942|6822|5651|3409|')";
	
	/**
	 * Runs on the thread that created the activity, so workers post what=0 messages carrying a
	 * String obj to change tvTime; other codes are ignored.
	 */
	private Handler mUIHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String content = (String) msg.obj;
				tvTime.setText(content);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_database);
        
        
        
        tvTime = ((TextView) findViewById(R.id.tvTime));
        edtAddCount = ((EditText) findViewById(R.id.edt_add_count));
        edtAddMulti = ((EditText) findViewById(R.id.edt_add_multi));
        edtUpdateTo = ((EditText) findViewById(R.id.edt_update_to));
        chkShiWu = ((CheckBox) findViewById(R.id.chk_shiwu));
        
        // Opens the database and table up front, so the button handlers can use mDatabase without
        // a null check.
        onCreateDatabase(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /** The field's number, or the given value while the field is empty or holds no int. */
    private static int readInt(EditText edt, int orElse) {
    	String text = edt.getText() != null ? edt.getText().toString() : "";
    	if (text.equals("")) {
    		return orElse;
    	}
    	try {
    		return Integer.parseInt(text);
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    		return orElse;
    	}
    }
    
    /**
     * Reuses an open handle and reopens only when there is none or it was closed; the
     * create-if-not-exists statement makes repeated calls leave existing rows untouched.
     */
    public void onCreateDatabase(View view){
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(Environment.getExternalStorageDirectory() +"/my.db"),null);
        }
		try {
			// If this file is absent, only the stack trace is logged and the table setup below
			// still runs.
			new FileReader(new File(Environment.getExternalStorageDirectory() +"/aa")).close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        mDatabase.execSQL("create table if not exists wine_temp(id integer  ,name varchar,subname varchar,tag_list_amateur varchar,tag_list_specialty varchar)");
    }
  
    public void onAddOneByOne(View view){    	
    	// Taken on the UI thread before the worker starts and released as the worker's last step.
    	mDatabase.acquireReference();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(0);
				msg.obj = "开始";
				msg.sendToTarget();
				long preTime = System.currentTimeMillis();
				// Empty or non-numeric fields fall back to 0 rows and 1 pass, so an empty count
				// field inserts nothing.
				int count = readInt(edtAddCount, 0), multi = readInt(edtAddMulti, 1);
		    	final boolean useTransaction = chkShiWu.isChecked();
		    	// With the checkbox on, all count*multi inserts share one transaction; otherwise
		    	// each execSQL commits on its own.
		    	if(useTransaction){
		    		mDatabase.beginTransaction();
		    	}
				for (int m = 0; m < multi; m++) {
					for (int i = 0; i < count; i++) {
			    		mDatabase.execSQL(TEST_SQL);
						msg = mUIHandler.obtainMessage(0);
						// Progress is zero-based: with count 5 and multi 2, the last row shows
						// 9/10.
						msg.obj = ((m*count+i)+"/"+(count*multi));
						msg.sendToTarget();
			    	}
				}
		    	if(useTransaction){
		    		mDatabase.setTransactionSuccessful();
		    		mDatabase.endTransaction();
		    	}
				
		    	msg = mUIHandler.obtainMessage(0);
				// Integer division of the elapsed milliseconds by 1000, so 1999 ms reports 1
				// second.
				msg.obj = "总花费时间:"+((System.currentTimeMillis()-preTime)/1000)+"秒";
				msg.sendToTarget();
				mDatabase.releaseReference();
			}
		}).start();
    }
    
    public void onAddAll(View view){
    	
    	mDatabase.acquireReference();
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	Message msg = mUIHandler.obtainMessage(0);
				msg.obj = "开始";
				msg.sendToTarget();
				long preTime = System.currentTimeMillis();
				
				int count = readInt(edtAddCount, 0), multi = readInt(edtAddMulti, 1);
		    	final boolean useTransaction = chkShiWu.isChecked();
		    	// Each pass builds and runs one statement and gets its own transaction when the
		    	// checkbox is on, so multi passes make multi commits.
		    	for (int m = 0; m < multi; m++) {
		    		if(useTransaction){
			    		mDatabase.beginTransaction();
			    	}
			    	StringBuilder finalSql = new StringBuilder();
			    	finalSql.append(TEST_SQL_PART_1);
					for (int i = 0; i < count; i++) {
						// The last row takes the part without the trailing comma; with count 1,
						// only PART_3 is appended.
						if(i==count-1){
							finalSql.append(TEST_SQL_PART_3);
						}else{
							finalSql.append(TEST_SQL_PART_2);
						}
						msg = mUIHandler.obtainMessage(0);
						msg.obj = ((m*count+i)+"/"+(count*multi));
						msg.sendToTarget();
			    	}
					// an INSERT without any VALUES rows is invalid SQL
					if(count > 0){
						mDatabase.execSQL(finalSql.toString());
					}
					if(useTransaction){
			    		mDatabase.setTransactionSuccessful();
			    		mDatabase.endTransaction();
			    	}
				}
		    	
		    	
		    	msg = mUIHandler.obtainMessage(0);
				msg.obj = "总花费时间:"+((System.currentTimeMillis()-preTime)/1000)+"秒";
				msg.sendToTarget();
				mDatabase.releaseReference();
			}
		}).start();
    }
    
    public void onUpdate(View view){
    	mDatabase.acquireReference();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(0);
				msg.obj = "开始";
				msg.sendToTarget();
				// An empty or non-numeric field sets the ids to -1.
				int updateTo = readInt(edtUpdateTo, -1);
		    	long preTime = System.currentTimeMillis();
		    	Cursor cursor = mDatabase.rawQuery("select * from wine_temp", null);
		    	
		    	int oldId = 0;
		    	// Taken before the update and shown in the final message.
		    	int count = cursor.getCount();
		    	
				// The loop stops after the first row, so oldId is that row's id, or 0 on an empty
				// table.
				while(cursor.moveToNext()){
					oldId = cursor.getInt(cursor.getColumnIndex("id"));
					break;
				}
				cursor.close();
				
				final boolean useTransaction = chkShiWu.isChecked();
				if(useTransaction){
		    		mDatabase.beginTransaction();
		    	}
				// Every row whose id equals the first row's id gets updateTo; the rows this screen
				// inserts all carry id 1, so they all match.
				mDatabase.execSQL("UPDATE wine_temp SET id="+updateTo+" WHERE id="+oldId);
				
				if(useTransaction){
		    		mDatabase.setTransactionSuccessful();
		    		mDatabase.endTransaction();
		    	}
		    	
		    	msg = mUIHandler.obtainMessage(0);
				msg.obj = "更新"+count+"条数据"+",总花费时间:"+((System.currentTimeMillis()-preTime)/1000)+"秒";
				msg.sendToTarget();
				mDatabase.releaseReference();
			}
		}).start();
    	
    }
    
    public void onDeleteAll(View view){
    	mDatabase.acquireReference();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(0);
				msg.obj = "开始";
				msg.sendToTarget();
		    	long preTime = System.currentTimeMillis();
		    	Cursor cursor = mDatabase.rawQuery("select * from wine_temp", null);
		    	
		    	// Counted before the delete, so the message can report how many rows were removed.
		    	int count = cursor.getCount();
		    	
				while(cursor.moveToNext()){
					cursor.getInt(cursor.getColumnIndex("id"));
					break;
				}
				cursor.close();
				
				final boolean useTransaction = chkShiWu.isChecked();
				if(useTransaction){
		    		mDatabase.beginTransaction();
		    	}
				// A null where clause removes every row of wine_temp.
				mDatabase.delete("wine_temp", null, null);
				if(useTransaction){
		    		mDatabase.setTransactionSuccessful();
		    		mDatabase.endTransaction();
		    	}
		    	
		    	msg = mUIHandler.obtainMessage(0);
				msg.obj = "删除"+count+"条数据"+",总花费时间:"+((System.currentTimeMillis()-preTime)/1000)+"秒";
				msg.sendToTarget();
				mDatabase.releaseReference();
			}
		}).start();
    	
    }
    
    /**
     * Runs on the UI thread; an SQLiteException, for example from a missing staff table, is logged
     * and ignored.
     */
    public void onDelete(View view){
    	try {
    		mDatabase.delete("staff", "_id=?", new String[]{"10"});
    	} catch (SQLiteException e) {
    		e.printStackTrace();
    	}
    }
    
    public void onQuery(View view){
    	StringBuilder result = new StringBuilder();
    	Cursor cursor;
    	try {
    		// If the query fails, the method returns before using a cursor, and tvTime keeps its
    		// text.
    		cursor = mDatabase.rawQuery("select * from staff", null);
    	} catch (SQLiteException e) {
    		e.printStackTrace();
    		return;
    	}
    	while(cursor.moveToNext()){
    		int id = cursor.getInt(cursor.getColumnIndex("_id"));
    		String name = cursor.getString(cursor.getColumnIndex("name"));
    		int age = cursor.getInt(cursor.getColumnIndex("age"));
    		String info = cursor.getString(cursor.getColumnIndex("info"));
    		
    		// One line per row, listing id, name, age and info.
    		result.append("id="+id+" ,name="+name+" ,age="+age+"info="+info+"\n");
    	}
    	cursor.close();
    	// Reuses the timing text view to show the query result.
    	tvTime.setText(result.toString());
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard skips closing when no database was opened or it is already closed.
		// A worker still running holds its own reference, so the database closes when it ends.
		if (mDatabase!=null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}
}
