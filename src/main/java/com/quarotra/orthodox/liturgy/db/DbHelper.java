/*
 * Creates and versions the SQLite file bible.db that DataSource reads and writes. A fresh install
 * at version 2 gets the full Highlights layout together with Bookmarks and Notes in onCreate,
 * while a version 1 database is brought to version 2 in onUpgrade.
 */
package com.quarotra.orthodox.liturgy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{
	
	
	
	/**
	 * Raising this makes Android call onUpgrade with the old and new numbers on the next open.
	 */
	private static final int DB_VER = 2;
	private static final String DB_NAME = "bible.db";

	
	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
		                          
	}
	
	/**
	 * Version 1 layout of Highlights, without the chapter, snippet, book_name and book_count
	 * columns.
	 */
	private static final String CREATE_HIGHLIGHTS = "CREATE TABLE Highlights" + "("
			+ "id             INTEGER," 
			+ "date           TEXT," 
			+ "file           TEXT," 
			+ "color          INTEGER,"
			+ "start          INTEGER,"
			+ "end            INTEGER,"
			+ "PRIMARY KEY    (id) );";
	
	private static final String CREATE_HIGHLIGHTS_V2 = "CREATE TABLE Highlights" + "("
			+ "id             INTEGER," 
			+ "date           TEXT," 
			+ "file           TEXT," 
			+ "chapter        TEXT," 
			+ "color          INTEGER,"
			+ "start          INTEGER,"
			+ "end            INTEGER,"
			+ "snippet        TEXT,"
			+ "book_name      TEXT,"
			+ "book_count     INTEGER,"
			+ "PRIMARY KEY    (id) );";
	
	private static final String CREATE_BOOKMARKS = "CREATE TABLE Bookmarks" + "("
			+ "id             INTEGER," 
			+ "date           TEXT," 
			+ "file           TEXT," 
			+ "title          TEXT," 
			+ "chapter        TEXT,"
			+ "snippet        TEXT,"
			+ "book_name      TEXT,"
			+ "book_count     INTEGER,"
			+ "PRIMARY KEY    (id) );";
	
	private static final String CREATE_NOTES = "CREATE TABLE Notes" + "("
			+ "id             INTEGER," 
			+ "date           TEXT," 
			+ "file           TEXT," 
			+ "title          TEXT,"
			+ "chapter        TEXT,"
			+ "snippet        TEXT,"
			+ "note           TEXT,"
			+ "book_name      TEXT,"
			+ "book_count     INTEGER,"
			+ "PRIMARY KEY    (id) );";
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// New databases get the version 2 Highlights table directly, so onUpgrade never runs for
		// them.
		db.execSQL(CREATE_HIGHLIGHTS_V2);
		db.execSQL(CREATE_BOOKMARKS);
		db.execSQL(CREATE_NOTES);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only the step from 1 to 2 is handled: the old Highlights table and all its rows are
		// dropped and rebuilt with the new columns, while Bookmarks and Notes keep their data.
		if(oldVersion ==1 && newVersion ==2){

			db.execSQL("DROP TABLE IF EXISTS Highlights");
			db.execSQL(CREATE_HIGHLIGHTS_V2);
			
		}
	}
	
}
