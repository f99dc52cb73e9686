/*
 * Keeps slide-bar push messages and failed request URLs in a SQLite file on external storage,
 * through one shared static database handle. Each public operation calls openDb, which creates the
 * directory, deletes the older file and creates both tables when needed. It then runs its query
 * and closes the handle again in cleanup, so every call reopens the file. getInstance prepares the
 * file paths once and returns the single instance; message reads cover one game plus the rows with
 * GAME_ID 0. Failures are caught and turned into null, false, zero or an empty string rather than
 * thrown.
 */
package com.ixlero.sdk.slidebar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlidebarDB {
	public static final String DB_NAME = "slidebarDB";
	public static final int DB_VERSION = 3;
	/**
	 * Both file paths get a further suffix in getInstance before the first open, so they are not
	 * final; OLD_DB_FILE is deleted whenever the database is created or reopened.
	 */
	private static String OLD_DB_FILE = Environment.getExternalStorageDirectory()+"/ppsslidebar/databases/slidebarDB_2";
	private static String DB_FILE = Environment.getExternalStorageDirectory()+"/ppsslidebar/databases/slidebarDB_3";
    private final static String DB_PATH = Environment.getExternalStorageDirectory()+"/ppsslidebar/databases/";  
	public static final String MESSAGE = "message";
	public static final String FAILINFO = "failInfo";
	/**
	 * Column order here matches the CREATE TABLE statement, and getMessageList reads cursor fields
	 * by these positions, so a column change must be made in both places.
	 */
	private static final String message_s[] = new String[]
	{"_id", "GAME_ID", "MESSAGE_ID", "TITLE", "PUBLISH_TIME", "OPEN_TYPE", "ICON_URL",
	 "CLICK_URL", "CONTENT", "STATUS", "GAME_FLAG", "FREQUENCY", "IS_READ", "LAST_UPDATE_TIME", "GAME_DOWNLOAD"};
	private static final String failInfo_s[] = new String[]
	{"_id", "REQUEST_URL"};
	static SlidebarDB mSlidebarDB = null;
	static Context context = null;
	/**
	 * Closing and nulling db makes the next openDb build a fresh handle; every operation runs this
	 * in its finally block, except rawQuery when it hands out a cursor.
	 */
	public static synchronized void cleanup()
	{
		try
		{
			if (db!=null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public SlidebarDB(Context context)
	{
		openDb();
	}

	/**
	 * Returns null instead of throwing when creating the directory, the file or the tables fails,
	 * which openDb reports as false. CREATE TABLE IF NOT EXISTS keeps the rows of a file that
	 * already exists.
	 */
	private static synchronized SQLiteDatabase creatAndInitDB()
	{
		SQLiteDatabase database = null;
		try {
			File dbDir = new File(DB_PATH);
			if(!dbDir.exists()) {
				dbDir.mkdirs();
			}
			try {
				File oldDbFile = new File(OLD_DB_FILE);
				if(oldDbFile.exists())
					oldDbFile.delete();
			}catch(Exception e) {
				e.printStackTrace();
			}
			database = SQLiteDatabase.openDatabase(DB_FILE, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			database.execSQL("CREATE TABLE IF NOT EXISTS " + "message" + "(" + "_id" + " integer primary key autoincrement, "  + "GAME_ID integer, " + "MESSAGE_ID integer, " + "TITLE text, " + "PUBLISH_TIME VARCHAR(255)," + "OPEN_TYPE integer," + "ICON_URL text," + "CLICK_URL text," + "CONTENT text," + "STATUS integer," + "GAME_FLAG text," + "FREQUENCY INTEGER," + "IS_READ INTEGER," + "LAST_UPDATE_TIME VARCHAR(255)," + "GAME_DOWNLOAD TEXT" + ")");
			database.execSQL("CREATE TABLE IF NOT EXISTS failInfo" + "(" + "_id" + " integer primary key autoincrement, " + "REQUEST_URL text" + ")");
		}
		catch(Exception e) {
			e.printStackTrace();
			database = null;
		}
		return database;       
	}
	static String slidebarVersionCode = "2";
	/**
	 * The suffixing block runs only while mSlidebarDB is null, so the paths change once per
	 * process; openDb runs on every call so the returned instance starts with an open handle.
	 */
	public static synchronized SlidebarDB getInstance(Context context)
	{
		if (mSlidebarDB == null){
			OLD_DB_FILE = OLD_DB_FILE+slidebarVersionCode;
			DB_FILE = DB_FILE + slidebarVersionCode;
			mSlidebarDB = new SlidebarDB(context);  
			SlidebarDB.context = context;
			slidebarVersionCode = SlidebarDB.context.getString(PPSResourcesUtil.getStringId(SlidebarDB.context, "slidebar_versioncode"));
		}
		openDb();
		return mSlidebarDB;
	}
	private static SQLiteDatabase db = null;
	/**
	 * Reuses db only while it is still open; any exception leads to false.
	 */
	public static synchronized boolean openDb(){
		try {
			if(db == null || !db.isOpen()) {
				db = creatAndInitDB();
			}
			return db != null && db.isOpen();
		}
		catch(Exception e) {
			
		}
		return false;
	}
	public synchronized void delFailInfo(String url)
	{
		try {
			if(!openDb())
				return;
			// Removes every row holding this URL, since the table allows duplicates.
			db.delete(FAILINFO, "REQUEST_URL = ?", new String[] { url });
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			cleanup();
		}
	}
	/**
	 * Clears all rows of the named table; the name goes straight to SQLiteDatabase.delete.
	 */
	public synchronized void delete(String table)
	{
		try
		{
			if(!openDb())
				return;
			db.delete(table, null, null);
		}
		catch(Exception exception)
		{
		}
		finally
		{
			cleanup();
		}
	}

	/**
	 * Clears the message table only; failInfo rows stay.
	 */
	public synchronized void deleteAll()
	{
		try
		{
			if(!openDb())
				return;
			db.delete(MESSAGE, null, null);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			cleanup();
		}
	}

	public synchronized List<String> getFailInfo()
	{
		Cursor cursor = null;
		try
		{
			if(!openDb())
				return null;
			List<String> failInfos = new ArrayList<String>();
			cursor = db.query(FAILINFO, new String[] { "*" }, null, null, null, null, null);
			// Index 1 is REQUEST_URL, the column after _id in the failInfo table; an empty table
			// gives an empty list, while null means the database could not be opened or the query
			// failed.
			while(cursor.getCount() > 0 && cursor.moveToNext())
				failInfos.add(cursor.getString(1));
			return failInfos;
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			cleanup();
		}
		return null;
	}
	public synchronized String getLastUpdateTime(String gameId) {
		String last_update_time = "";
		// An empty gameId returns "" without touching the database.
		if(StringUtil.isEmpty(gameId))
			return last_update_time;
		Cursor cursor = null;
		try {
			if(!openDb())
				return "";
			// max over a VARCHAR column compares text, so timestamps must share one format to
			// order correctly, and GAME_ID 0 rows are included. An aggregate without grouping
			// yields one row even when nothing matches, and its value is then NULL.
			cursor = db.query(
					MESSAGE, 
					new String[]{"max(LAST_UPDATE_TIME)"}, 
					"GAME_ID = ? or GAME_ID = ?",
					new String[] {gameId, "0"},
					null,null,null,null
					);
			if(cursor.getCount() > 0 && cursor.moveToNext())
				return cursor.getString(0);
			else
				return "";
		}catch(Exception e) {
			return "";
		}
		finally
		{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			cleanup();
		}
	}
	/**
	 * 获取消息列表
	 * @param gameId  0 为公共消息
	 */
	public synchronized List<SlidebarGamePushSingleM> getMessageList(String gameId)
	{
		Cursor cursor = null;
		try
		{
			if(!openDb())
				return null;
			
			// The order by clause rides inside the selection, which query places after WHERE, so
			// rows come out newest first by PUBLISH_TIME compared as text. An empty result gives
			// an empty list; null means the database could not be opened or the query failed.
			cursor = db.query(MESSAGE, message_s, "GAME_ID = ? or GAME_ID = ? order by PUBLISH_TIME desc", new String[] { gameId , "0" }, null, null, null, null);
			List<SlidebarGamePushSingleM> messages = new ArrayList<SlidebarGamePushSingleM>();
			while(cursor.getCount() > 0 && cursor.moveToNext())
			{
				SlidebarGamePushSingleM msg = new SlidebarGamePushSingleM();
				msg.setGAME_ID(cursor.getString(1));
				msg.setMESSAGE_ID(cursor.getString(2));
				msg.setTITLE(cursor.getString(3));
				msg.setPUBLISH_TIME(cursor.getString(4));
				msg.setOPEN_TYPE(cursor.getString(5));
				msg.setICON_URL(cursor.getString(6));
				msg.setCLICK_URL(cursor.getString(7));
				msg.setCONTENT(cursor.getString(8));
				msg.setSTATUS(cursor.getString(9));
				msg.setGAME_FLAG(cursor.getString(10));
				msg.setFREQUENCY(cursor.getString(11));
				msg.setIsRead(cursor.getInt(12));
				msg.setLast_updated(cursor.getString(13));
				msg.setGAME_DOWNLOAD(cursor.getString(14));
				messages.add(msg);
			}
			return messages;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			cleanup();
		}
		return null;
	}

	public synchronized int getUnReadMessageNum(String gameId)
	{
		Cursor cursor = null;
		int ret = 0;
		if(StringUtil.isEmpty(gameId))
		return ret;
		try
		{
			if(!openDb())
				return ret;
			// count(*) always yields one row; only gameId is bound, and the literal 0 takes in the
			// public messages.
			cursor = db.query(MESSAGE, new String[] { "count(*)" }, "IS_READ = 0 and GAME_ID in (?,0)", new String[] { gameId }, null, null, null, null);
			if(cursor.getCount() > 0 && cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
			return ret;
		}
		catch(Exception exception)
		{
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			cleanup();
		}
		return ret;
	}

	public synchronized void insertFailInfo(String url)
	{
		try
		{
			if(!openDb())
				return;
			ContentValues values = new ContentValues();
			values.put("REQUEST_URL", url);
			db.insert(FAILINFO, "REQUEST_URL", values);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cleanup();
		}
	}
	/**
	 * 插入一条消息
	 */
	public synchronized void insertMessage(SlidebarGamePushSingleM message)
	{
		try	
		{
			if(message == null)
				return;
			// isMessageExist closes the database in its own finally block, so openDb must run
			// after it. Messages with an empty message id or game id never match there and are
			// therefore always inserted.
			if(isMessageExist(message.getMESSAGE_ID(), message.getGAME_ID()))
				return;
			if(!openDb())
				return;
			ContentValues values = new ContentValues();
			values.put("GAME_ID", message.getGAME_ID());
			values.put("MESSAGE_ID", message.getMESSAGE_ID());
			values.put("TITLE", message.getTITLE());
			// String.valueOf turns a null object into the text "null", and that text is what gets
			// stored for such a field.
			values.put("PUBLISH_TIME", String.valueOf(message.getPUBLISH_TIME()));
			values.put("OPEN_TYPE", String.valueOf(message.getOPEN_TYPE()));
			values.put("ICON_URL", String.valueOf(message.getICON_URL()));
			values.put("CLICK_URL", String.valueOf(message.getCLICK_URL()));
			values.put("CONTENT", String.valueOf(message.getCONTENT()));
			values.put("STATUS", String.valueOf(message.getSTATUS()));
			values.put("GAME_FLAG", String.valueOf(message.getGAME_FLAG()));
			values.put("FREQUENCY", String.valueOf(message.getFREQUENCY()));
			values.put("IS_READ", String.valueOf(message.getIsRead()));
			values.put("LAST_UPDATE_TIME", String.valueOf(message.getLast_updated()));
			values.put("GAME_DOWNLOAD", String.valueOf(message.getGAME_DOWNLOAD()));
			db.insert(MESSAGE, "GAME_ID", values);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			cleanup();
		}
	}

	public synchronized void insertMessageList(List<SlidebarGamePushSingleM> list)
	{
		if(list == null || list.size() == 0)
			return;
		int size = list.size();
		// Each insert opens and closes the database by itself, so every message can cost two
		// reopenings, one for the existence check and one for the insert.
		for(int i = 0; i < size; i++)
		{
			SlidebarGamePushSingleM message = list.get(i);
			insertMessage(message);
		}

	}

	public synchronized boolean isMessageExist(String msgid, String gameId)
	{
		Cursor cursor = null;
		if(StringUtil.isEmpty(msgid) || StringUtil.isEmpty(gameId))
			return false;
		try
		{
			if(!openDb())
				return false;
			cursor = db.query(MESSAGE, new String[] { "MESSAGE_ID" }, "MESSAGE_ID = ? and GAME_ID = ?", new String[] { msgid , gameId }, null, null, null, null);
			if(cursor.getCount() > 0 && cursor.moveToNext())
				return true;
		}
		catch(Exception exception)
		{
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			cleanup();
		}
		return false;
	}
	public synchronized Cursor rawQuery(String request, String[] token)
	{
		if(StringUtil.isEmpty(request))
			return null;
		Cursor cursor = null;
		try
		{
			if(!openDb())
				return null;
			// The returned cursor depends on the shared handle, so the caller must read and close
			// it before any other method of this class runs cleanup and closes the database.
			cursor = db.rawQuery(request, token);
			if(cursor != null)
				return cursor;
		}
		catch(Exception exception)
		{
		}
		finally
		{
			// the caller reads the cursor it gets, so the database stays open for it
			if(cursor == null)
				cleanup();
		}
		return null;
	}
	public synchronized void setMessageIsRead(String msgid, String gameId)
	{
		try
		{
			// As in insertMessage, the existence check closes the database, so it is reopened
			// below; an unknown or empty id leaves the table unchanged.
			if(!isMessageExist(msgid,gameId))
				return;
			if(!openDb())
				return;
			ContentValues values = new ContentValues();
			values.put("IS_READ", Integer.valueOf(1));
			db.update(MESSAGE, values, "MESSAGE_ID =? and GAME_ID = ?", new String[] { msgid, gameId });
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cleanup();
		}
	}

}
