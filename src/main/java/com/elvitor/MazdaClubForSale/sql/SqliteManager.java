/*
 * Keeps one writable handle to the message table and converts its rows to and from
 * ButlerMessageBean objects, mostly filtered by user. Writes store the bean's two boolean flags
 * inverted, true as 0 and false as 1, and every read maps 0 back to true, so both directions must
 * change together. Paging first counts a user's rows, then fetches a LIMIT/OFFSET window ordered
 * by ascending Id, so older rows come first. Methods that return a Cursor leave closing it to the
 * caller, while the list methods close their own cursors.
 */
package com.elvitor.MazdaClubForSale.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;

import java.util.ArrayList;
import java.util.List;

// 本地消息管家数据库的增删改查
public class SqliteManager {
	private static final String TABLE_NAME = "message";
	/**
	 * Opened once in the constructor and shared by every method for the life of this object.
	 */
	private SQLiteDatabase db;
	private SqliteHelper helper;

	public SqliteManager(Context context) {
		helper = new SqliteHelper(context);
		// On first use this creates the file through SqliteHelper.onCreate, or upgrades it, before
		// any query can run.
		db = helper.getWritableDatabase();
	}
	
	// 添加单个
	public void add(ButlerMessageBean butlerMessageBean){
        // If execSQL throws, setTransactionSuccessful is skipped, endTransaction in finally rolls
        // the insert back, and the exception reaches the caller.
        db.beginTransaction();  // 手动设置开始事务
        try {
            // Flags are stored inverted. For example, a bean with isOut() false and isHandle()
            // true is written as IsOut 1 and isHandle 0.
            int isOut = 1;
            int isHandle = 1;
            if(butlerMessageBean.isOut()){
                isOut = 0;
            }
            if(butlerMessageBean.isHandle()){
                isHandle = 0;
            }
            // The null lets Id autoincrement. The bound values carry no column names, so they must
            // follow the table's column order.
            db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { butlerMessageBean.getId(), butlerMessageBean.getUserId(), butlerMessageBean.getImagePath(), butlerMessageBean.getMessage(), butlerMessageBean.getImageMessagePath(),butlerMessageBean.getLat(), butlerMessageBean.getLng(), butlerMessageBean.getAddress(), butlerMessageBean.getVoiceFilePath(), butlerMessageBean.getVoiceLength(), butlerMessageBean.getTime(), butlerMessageBean.getMessageType(), isOut, isHandle });  
            db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交  
        } finally {
            db.endTransaction();        // 处理完成  
        }
	}
	
	// 批量添加
	public void add(List<ButlerMessageBean> messages) {
		// One transaction covers the whole list, so a failing insert rolls back every earlier row
		// of the batch. An empty list commits nothing.
		db.beginTransaction(); // 手动设置开始事务

		try {
			for (ButlerMessageBean butlerMessageBean : messages) {
                int isOut = 1;
                int isHandle = 1;
                if(butlerMessageBean.isOut()){
                    isOut = 0;
                }
                if(butlerMessageBean.isHandle()){
                    isHandle = 0;
                }
				db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { butlerMessageBean.getId(), butlerMessageBean.getUserId(), butlerMessageBean.getImagePath(), butlerMessageBean.getMessage(), butlerMessageBean.getImageMessagePath(),butlerMessageBean.getLat(), butlerMessageBean.getLng(), butlerMessageBean.getAddress(), butlerMessageBean.getVoiceFilePath(), butlerMessageBean.getVoiceLength(), butlerMessageBean.getTime(), butlerMessageBean.getMessageType(), isOut, isHandle });
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	// 根据MessageId字段查询
	public ButlerMessageBean queryById(String messageId) {
        // The bean is created before the query, so an unknown MessageId returns a bean with
        // default fields, never null, unlike queryByUserId.
        ButlerMessageBean butlerMessageBean = new ButlerMessageBean();
		Cursor c = db.rawQuery(
				"SELECT * FROM  " + TABLE_NAME + " where MessageId = ?",
				new String[] { messageId });
		// If several rows share the MessageId, each pass overwrites the same bean and the last row
		// read wins.
		while (c.moveToNext()) {
            // The id is taken from the argument rather than read from the row.
            butlerMessageBean.setId(messageId);
            butlerMessageBean.setUserId(c.getString(c.getColumnIndex("UserId")));
            butlerMessageBean.setImagePath(c.getString(c.getColumnIndex("ImagePath")));
            butlerMessageBean.setMessage(c.getString(c.getColumnIndex("Message")));
            butlerMessageBean.setImageMessagePath(c.getString(c.getColumnIndex("ImageMessagePath")));
            butlerMessageBean.setLat(c.getDouble(c.getColumnIndex("LAT")));
            butlerMessageBean.setLng(c.getDouble(c.getColumnIndex("LNG")));
            butlerMessageBean.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
            butlerMessageBean.setVoiceFilePath(c.getString(c.getColumnIndex("VOICE")));
            butlerMessageBean.setVoiceLength(c.getInt(c.getColumnIndex("VOICE_LENGTH")));
            butlerMessageBean.setTime(c.getString(c.getColumnIndex("TIME")));
            butlerMessageBean.setMessageType(c.getInt(c.getColumnIndex("MessageType")));
            int isOut = c.getInt(c.getColumnIndex("IsOut"));
            // 0 reads back as true, mirroring the inverted write in add.
            if(isOut == 0){
                butlerMessageBean.setOut(true);
            } else {
                butlerMessageBean.setOut(false);
            }
            int isHandle = c.getInt(c.getColumnIndex("isHandle"));
            if(isHandle == 0){
                butlerMessageBean.setHandle(true);
            } else {
                butlerMessageBean.setHandle(false);
            }
		}
        c.close();
		return butlerMessageBean;
	}

	// 删除MessageId与ButlerMessageBean的Id相同的记录
	public void deleteById(ButlerMessageBean butlerMessageBean) {
		// Deletes every row carrying that MessageId. No match deletes nothing and raises no error.
		db.delete(TABLE_NAME, "MessageId = ?",
				new String[] { String.valueOf(butlerMessageBean.getId()) });
	}

	// 删除数据库中所有的数据
	public void deleteAll() {
		// A null where clause removes the rows of every user. The filedownlog table is not
		// touched.
		db.delete(TABLE_NAME, null, null);
	}

	// 查询该用户的所有数据(一次性查询出所有数据,可能会导致内存不足)
	public List<ButlerMessageBean> query(String userId) {
		// Returns the user's rows oldest first by Id, or an empty list when the user has none.
		List<ButlerMessageBean> messages = new ArrayList<ButlerMessageBean>();
		Cursor c = queryTheCursor(userId);
		while (c.moveToNext()) {
			ButlerMessageBean butlerMessageBean = new ButlerMessageBean();
			// Columns are read by name, so reads do not depend on column order the way the
			// positional inserts do.
			butlerMessageBean.setId(c.getString(c.getColumnIndex("MessageId")));
			butlerMessageBean.setUserId(c.getString(c.getColumnIndex("UserId")));
			butlerMessageBean.setImagePath(c.getString(c.getColumnIndex("ImagePath")));
			butlerMessageBean.setMessage(c.getString(c.getColumnIndex("Message")));
			butlerMessageBean.setImageMessagePath(c.getString(c.getColumnIndex("ImageMessagePath")));
			butlerMessageBean.setLat(c.getDouble(c.getColumnIndex("LAT")));
			butlerMessageBean.setLng(c.getDouble(c.getColumnIndex("LNG")));
			butlerMessageBean.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
			butlerMessageBean.setVoiceFilePath(c.getString(c.getColumnIndex("VOICE")));
			butlerMessageBean.setVoiceLength(c.getInt(c.getColumnIndex("VOICE_LENGTH")));
			butlerMessageBean.setTime(c.getString(c.getColumnIndex("TIME")));
			butlerMessageBean.setMessageType(c.getInt(c.getColumnIndex("MessageType")));
            int isOut = c.getInt(c.getColumnIndex("IsOut"));
            if(isOut == 0){
                butlerMessageBean.setOut(true);
            } else {
                butlerMessageBean.setOut(false);
            }
            int isHandle = c.getInt(c.getColumnIndex("isHandle"));
            if(isHandle == 0){
                butlerMessageBean.setHandle(true);
            } else {
                butlerMessageBean.setHandle(false);
            }
			messages.add(butlerMessageBean);
		}
        c.close();
		return messages;
	}
	
	// 分页查询(有多少页都要加载完)
	public List<ButlerMessageBean> queryToAllPage(String userId,int pageNumber, int pageSize) {
		// Loads the newest pageNumber pages together, oldest first. For example, 25 rows with
		// pageSize 10 and pageNumber 2 give OFFSET 5, which is rows 6 to 25.
		List<ButlerMessageBean> messages = new ArrayList<ButlerMessageBean>();
		Cursor c = queryPageCursorAllPage(userId,pageNumber, pageSize);
		while (c.moveToNext()) {
			ButlerMessageBean butlerMessageBean = new ButlerMessageBean();
			butlerMessageBean.setId(c.getString(c.getColumnIndex("MessageId")));
			butlerMessageBean.setUserId(c.getString(c.getColumnIndex("UserId")));
			butlerMessageBean.setImagePath(c.getString(c.getColumnIndex("ImagePath")));
			butlerMessageBean.setMessage(c.getString(c.getColumnIndex("Message")));
			butlerMessageBean.setImageMessagePath(c.getString(c.getColumnIndex("ImageMessagePath")));
			butlerMessageBean.setLat(c.getDouble(c.getColumnIndex("LAT")));
			butlerMessageBean.setLng(c.getDouble(c.getColumnIndex("LNG")));
			butlerMessageBean.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
			butlerMessageBean.setVoiceFilePath(c.getString(c.getColumnIndex("VOICE")));
			butlerMessageBean.setVoiceLength(c.getInt(c.getColumnIndex("VOICE_LENGTH")));
			butlerMessageBean.setTime(c.getString(c.getColumnIndex("TIME")));
			butlerMessageBean.setMessageType(c.getInt(c.getColumnIndex("MessageType")));
            int isOut = c.getInt(c.getColumnIndex("IsOut"));
            if(isOut == 0){
                butlerMessageBean.setOut(true);
            } else {
                butlerMessageBean.setOut(false);
            }
            int isHandle = c.getInt(c.getColumnIndex("isHandle"));
            if(isHandle == 0){
                butlerMessageBean.setHandle(true);
            } else {
                butlerMessageBean.setHandle(false);
            }
			messages.add(butlerMessageBean);
		}
        c.close();
		return messages;
	}
	
	// 分页查询(每次只加载一页)---最新的一页先出来
	public List<ButlerMessageBean> queryOnePage(String userId,int pageNumber, int pageSize) {
		// Rows inside the returned page stay in ascending Id order, so the newest message of the
		// page comes last.
		List<ButlerMessageBean> messages = new ArrayList<ButlerMessageBean>();
		Cursor c = queryPageCursorOnePage(userId,pageNumber, pageSize);
		while (c.moveToNext()) {
			ButlerMessageBean butlerMessageBean = new ButlerMessageBean();
			butlerMessageBean.setId(c.getString(c.getColumnIndex("MessageId")));
			butlerMessageBean.setUserId(c.getString(c.getColumnIndex("UserId")));
			butlerMessageBean.setImagePath(c.getString(c.getColumnIndex("ImagePath")));
			butlerMessageBean.setMessage(c.getString(c.getColumnIndex("Message")));
			butlerMessageBean.setImageMessagePath(c.getString(c.getColumnIndex("ImageMessagePath")));
			butlerMessageBean.setLat(c.getDouble(c.getColumnIndex("LAT")));
			butlerMessageBean.setLng(c.getDouble(c.getColumnIndex("LNG")));
			butlerMessageBean.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
			butlerMessageBean.setVoiceFilePath(c.getString(c.getColumnIndex("VOICE")));
			butlerMessageBean.setVoiceLength(c.getInt(c.getColumnIndex("VOICE_LENGTH")));
			butlerMessageBean.setTime(c.getString(c.getColumnIndex("TIME")));
			butlerMessageBean.setMessageType(c.getInt(c.getColumnIndex("MessageType")));
            int isOut = c.getInt(c.getColumnIndex("IsOut"));
            if(isOut == 0){
                butlerMessageBean.setOut(true);
            } else {
                butlerMessageBean.setOut(false);
            }
            int isHandle = c.getInt(c.getColumnIndex("isHandle"));
            if(isHandle == 0){
                butlerMessageBean.setHandle(true);
            } else {
                butlerMessageBean.setHandle(false);
            }
			messages.add(butlerMessageBean);
		}
        c.close();
		return messages;
	}

	// 查询该用户所有消息的Cursor对象
	public Cursor queryTheCursor(String userId) {
        // String.valueOf turns a null userId into the text "null", which matches only rows that
        // store that text. The caller must close the returned cursor.
        return db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE UserId=? ORDER BY Id ASC", new String[] { String.valueOf(userId) }); // ORDER BY Id ASC 按ID
	}

	// 分页查询最近pageNumber页的全部数据
	public Cursor queryPageCursorAllPage(String userId,int pageNumber, int pageSize) {
        // The count comes from loading the user's rows into a cursor and reading getCount. That
        // cursor is closed at once.
        Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE UserId=?", new String[] { String.valueOf(userId) });
		int count = c1.getCount();
		c1.close();
		// This is the offset of the oldest requested page. It is clamped to 0 when the user has
		// fewer rows than pageNumber pages. pageNumber 0 gives OFFSET equal to count, which
		// returns no rows.
		int startIndex = count - pageNumber * pageSize;
		if (startIndex < 0)
			startIndex = 0;

        // A LIMIT equal to the row count never cuts the window, so every row from the offset
        // through the newest is returned.
        int maxNumber = count;
        return db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE UserId=? ORDER BY Id ASC  LIMIT " + maxNumber + " OFFSET " + startIndex + " ", new String[] { String.valueOf(userId) });
	}
	
	// 分页查询第pageNumber页(从最新的一页倒数)的Cursor对象
	public Cursor queryPageCursorOnePage(String userId,int pageNumber, int pageSize) {
        // The count is taken the same way as in queryPageCursorAllPage, with a separate query
        // closed before the page query runs.
        Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE UserId=?", new String[] { String.valueOf(userId) });
		int count = c1.getCount();
		c1.close();
		// Pages are counted back from the newest row. With 25 rows and pageSize 10, pageNumber 1
		// gives OFFSET 15, LIMIT 10, rows 16 to 25; pageNumber 3 clamps OFFSET to 0 with LIMIT 5,
		// the 5 oldest rows, a short last page.
		int startIndex = count - pageNumber * pageSize;
		if (startIndex < 0)
			startIndex = 0;

        // The rows from OFFSET to the start of the newer page; none past the oldest page (a
        // negative LIMIT would mean no limit).
        int maxNumber = Math.max(0, count - (pageNumber - 1) * pageSize - startIndex);
        return db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE UserId=? ORDER BY Id ASC  LIMIT " + maxNumber + " OFFSET " + startIndex + " ", new String[] { String.valueOf(userId) });
	}

    // 该用户未处理的消息数
    public int getNoHandleNumber(String userId){
        // isHandle 1 marks an unhandled message, because add writes isHandle() false as 1. Only
        // the row count of the cursor is used.
        Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE isHandle=1 and UserId=?", new String[] { String.valueOf(userId) });
        int count = c1.getCount();
        c1.close();
        return count;
    }

    // 将该用户的消息全部标记为已处理
    public void setHandle(String userId) {
        // Sets isHandle to 0, which reads back as isHandle() true, on all of the user's rows. A
        // user with no rows changes nothing and still commits.
        db.beginTransaction();  // 手动设置开始事务
        try {
            db.execSQL("UPDATE " + TABLE_NAME + " SET isHandle=0 WHERE UserId=?", new Object[] { userId });
            db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction();        // 处理完成
        }
    }

    // 该用户最新的一条消息，没有则返回null
    public ButlerMessageBean queryByUserId(String userId) {
        // Stays null when the user has no rows, so callers must check for null here, unlike with
        // queryById.
        ButlerMessageBean butlerMessageBean = null;
        // ORDER BY Id DESC LIMIT 1 picks the highest autoincrement Id, the row inserted last. The
        // loop therefore runs at most once.
        Cursor c = db.rawQuery(
                "SELECT * FROM  " + TABLE_NAME + " where UserId = ? ORDER BY Id DESC  LIMIT 1",
                new String[] { userId });
        while (c.moveToNext()) {
            butlerMessageBean = new ButlerMessageBean();
            butlerMessageBean.setId(c.getString(c.getColumnIndex("MessageId")));
            butlerMessageBean.setUserId(c.getString(c.getColumnIndex("UserId")));
            butlerMessageBean.setImagePath(c.getString(c.getColumnIndex("ImagePath")));
            butlerMessageBean.setMessage(c.getString(c.getColumnIndex("Message")));
            butlerMessageBean.setImageMessagePath(c.getString(c.getColumnIndex("ImageMessagePath")));
            butlerMessageBean.setLat(c.getDouble(c.getColumnIndex("LAT")));
            butlerMessageBean.setLng(c.getDouble(c.getColumnIndex("LNG")));
            butlerMessageBean.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
            butlerMessageBean.setVoiceFilePath(c.getString(c.getColumnIndex("VOICE")));
            butlerMessageBean.setVoiceLength(c.getInt(c.getColumnIndex("VOICE_LENGTH")));
            butlerMessageBean.setTime(c.getString(c.getColumnIndex("TIME")));
            butlerMessageBean.setMessageType(c.getInt(c.getColumnIndex("MessageType")));
            int isOut = c.getInt(c.getColumnIndex("IsOut"));
            if(isOut == 0){
                butlerMessageBean.setOut(true);
            } else {
                butlerMessageBean.setOut(false);
            }
            int isHandle = c.getInt(c.getColumnIndex("isHandle"));
            if(isHandle == 0){
                butlerMessageBean.setHandle(true);
            } else {
                butlerMessageBean.setHandle(false);
            }
        }
        c.close();
        return butlerMessageBean;
    }
}
