/*
 * Creates the local database MazdaMessage.db with a message table and a filedownlog table, and
 * rebuilds the download table on upgrade.
 */
package com.elvitor.MazdaClubForSale.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "MazdaMessage.db";
	private static final int DATABASE_VERSION = 1;

	public SqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: SqliteManager inserts by position, with null for Id followed by 14
		// values in exactly this order.
		db.execSQL("CREATE TABLE IF NOT EXISTS message(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"MessageId NVARCHAR,UserId NVARCHAR, ImagePath NVARCHAR, Message NVARCHAR," +
				"ImageMessagePath NVARCHAR,LAT DOUBLE,LNG DOUBLE,ADDRESS NVARCHAR," +
				"VOICE NVARCHAR,VOICE_LENGTH INTEGER,TIME NVARCHAR," +
				"MessageType INTEGER,IsOut INTEGER,isHandle INTEGER)"); // 消息表

        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id varchar(100) primary key, downpath varchar(100), downlength varchar(100),filelength varchar(100),isSucess varchar(100))"); // 文件下载

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only after DATABASE_VERSION is raised. filedownlog is dropped and recreated empty
		// by onCreate. message keeps its rows, gains a column, and is skipped by IF NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("ALTER TABLE message ADD COLUMN other STRING");
		onCreate(db);
	}

}
