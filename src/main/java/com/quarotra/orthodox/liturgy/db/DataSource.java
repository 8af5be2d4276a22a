/*
 * Stores and reads the reader's highlights, bookmarks and notes in three SQLite tables through one
 * shared instance, built by getInstance around a DbHelper. Each public method opens a writable
 * database, runs its statement and closes it again, so no connection is held between calls and
 * callers need no open or close order. Writes put a timestamp in milliseconds plus file, chapter,
 * book name and book count into a ContentValues and pass it to insert. Reads walk a Cursor from
 * its first to its last row and turn each row into a Highlight, Bookmark or Note. New highlights
 * take their character range from the static selectionStart and selectionEnd fields, which must be
 * set beforehand.
 */
package com.quarotra.orthodox.liturgy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarotra.orthodox.liturgy.object.Bookmark;
import com.quarotra.orthodox.liturgy.object.Highlight;
import com.quarotra.orthodox.liturgy.object.Note;

import java.util.ArrayList;

public class DataSource {
    
	/**
	 * Table names, which must match the CREATE TABLE statements in DbHelper.
	 */
	private final String HIGHLIGHTS = "Highlights";
	private final String BOOKMARKS = "Bookmarks";
	private final String NOTES = "Notes";
	
	/**
	 * Column names shared across the tables; each table has only some of them, e.g. color, start
	 * and end exist only in Highlights and note only in Notes.
	 */
	private final String DATE = "date";
	private final String FILE = "file";
	private final String COLOR = "color";
	private final String START = "start";
	private final String END = "end";
	private final String TITLE = "title";
	private final String NOTE = "note";
	private final String SNIPPET = "snippet";
	private final String CHAPTER = "chapter";
	private final String BOOK_NAME = "book_name";
	private final String BOOK_COUNT = "book_count"; 
	
	private SQLiteDatabase db;
	private DbHelper dbHelper;
	private Context context;
	
    private static DataSource instance;
	
	/**
	 * Constructor
	 * @param context
	 */
    private DataSource(Context context) {
    	// The helper only records the database name and version here; the file is opened or
    	// created on the first getWritableDatabase call in open.
    	this.context = context;
        dbHelper = new DbHelper(context);
    }
    /**
     * Lazily creates the single instance; the context of the first call is kept for every later
     * caller, and contexts passed later are ignored.
     */
    public static DataSource getInstance(Context context) {
    	  if (instance == null) {
    	     instance = new DataSource(context);
    	  }
    	  return instance;
    }
    
    /**
     * Open database
     */
    private void open() {
		// On first use getWritableDatabase creates the tables through DbHelper.onCreate, or runs
		// onUpgrade if the stored version is older.
		db = dbHelper.getWritableDatabase();
	}
    
    /**
     * Close database
     */
    private void close() {
		db.close();
	}
    
    
    /**
     * Insert method
     * @param table
     * @param values
     */
    private void insert(String table, ContentValues values) {
    	// The values carry no id, so SQLite assigns one, since id is the table's INTEGER primary
    	// key.
    	open();
		db.insert(table,null, values);
		close();
	}
    
    /**
     * Update method
     * @param table
     * @param values
     * @param _id where clause
     * @param id_val where argument
     */
    private void update(String table, ContentValues values, String _id, String id_val) {
    	// _id must be a where clause with exactly one ? placeholder, e.g. "id = ?", which id_val
    	// fills.
    	open();
		db.update(table, values, _id, new String[] {id_val});
		close();
	}
    
    
	/**
	 * Character offsets of the current text selection, held on the class rather than the instance;
	 * createHighlight reads them instead of taking a range argument.
	 */
	public static int selectionStart;
	public static int selectionEnd;

	/**
     * Create a new highlight
     */
    public void createHighlight(int color, String file, String chapter, String snippet, String bookName, int countOfBook) {  
    	// Only a forward, non-empty range is stored: start 10 and end 25 gives 15, so a row is
    	// written, while equal offsets or an end before the start write nothing.
    	if(selectionEnd-selectionStart>0){
    		open();
       	 
            ContentValues values = new ContentValues();
            values.put(DATE, System.currentTimeMillis());
            values.put(FILE, file);
            values.put(CHAPTER, chapter);
            values.put(COLOR, color);
            values.put(START, selectionStart);
            values.put(END, selectionEnd);
            values.put(SNIPPET, snippet);
            values.put(BOOK_NAME, bookName);
            values.put(BOOK_COUNT, countOfBook);
            
       	  
            insert(HIGHLIGHTS, values);
            close();
    		}
       }
    
   
    /**
     * Bookmarks have no note column, so the note argument is saved in the snippet column and comes
     * back as the snippet in getBookmarks.
     */
    public void createBookmark(String title, String note, String chapter, String file, String bookName, int countOfBook) {  
    	open();
       	 
        ContentValues values = new ContentValues();
        values.put(DATE, System.currentTimeMillis());
        values.put(FILE, file);
        values.put(TITLE, title);
        values.put(CHAPTER, chapter);
        values.put(SNIPPET, note);
        values.put(BOOK_NAME, bookName);
        values.put(BOOK_COUNT, countOfBook);
        
       	  
        insert(BOOKMARKS, values);
        close();
       }
    

  
    /**
     * Each delete method removes at most one row, since id is the primary key; an id with no row
     * removes nothing.
     */
    public void deleteBookMark(long id) {  
    	open();
    	
    	db.delete(BOOKMARKS, "id = ?", new String[] { String.valueOf(id) });
    	
        close();
    }
    
    public void deleteNote(long id) {  
    	open();
    	
    	db.delete(NOTES, "id = ?", new String[] { String.valueOf(id) });
    	
        close();
    }
    
    
    public void deleteHighlight(long id) {  
    	open();
        
    	db.delete(HIGHLIGHTS, "id = ?", new String[] { String.valueOf(id) });
    	
        close();
    }
    
    /**
     * Unlike bookmarks, notes keep the snippet and the note text in separate columns.
     */
    public void createNote(String title, String snippet, String chapter, String note, String file, String bookName, int countOfBook) {  
    	open();
       	 
        ContentValues values = new ContentValues();
        values.put(DATE, System.currentTimeMillis());
        values.put(FILE, file);
        values.put(TITLE, title);
        values.put(CHAPTER, chapter);
        values.put(SNIPPET, snippet);
        values.put(NOTE, note);
        values.put(BOOK_NAME, bookName);
        values.put(BOOK_COUNT, countOfBook);
        
        insert(NOTES, values);
        close();
       }
    
   
    /**
     * Get highlights
     */
    public ArrayList<Highlight> getHighLights(String file) {
    	open();
    	ArrayList<Highlight> myHighlights = new ArrayList<Highlight>();
    	// The file is bound as a ? argument; String.valueOf turns a null file into the text
    	// "null", so a null argument matches only rows holding that literal text.
    	String selectTitleQuery = "SELECT * from " + HIGHLIGHTS + " WHERE " + FILE + " = ?";
    	
        Cursor cursor = db.rawQuery(selectTitleQuery, new String[] { String.valueOf(file) });
        
        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
            	do {
            		long id = cursor.getLong(cursor.getColumnIndex("id"));
    				long date = cursor.getLong(cursor.getColumnIndex(DATE));
            		int color = cursor.getInt(cursor.getColumnIndex(COLOR));
    				int start = cursor.getInt(cursor.getColumnIndex(START));
    				int end = cursor.getInt(cursor.getColumnIndex(END));
    				String snippet = cursor.getString(cursor.getColumnIndex(SNIPPET));
    				String chapter = cursor.getString(cursor.getColumnIndex(CHAPTER));
            		String bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
            		int countOfBook = cursor.getInt(cursor.getColumnIndex(BOOK_COUNT));
            		
            		// The file comes from the argument, since every row matched by the query has
            		// that value.
            		myHighlights.add(new Highlight(id, date, color, start, end, snippet, file, chapter, bookName, countOfBook));
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        close();
        return myHighlights;
    }

    public ArrayList<Highlight> getHighLights() {
    	open();
    	
    	ArrayList<Highlight> myHighlights = new ArrayList<Highlight>();
    	
    	// All highlights, newest first; date holds System.currentTimeMillis, so a larger value
    	// means a later save.
    	String selectTitleQuery = "SELECT * from " + HIGHLIGHTS + " ORDER BY " + DATE + " DESC";
    	
        Cursor cursor = db.rawQuery(selectTitleQuery, null);
        
        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
            	do {
            		long id = cursor.getLong(cursor.getColumnIndex("id"));
    				long date = cursor.getLong(cursor.getColumnIndex(DATE));
            		int color = cursor.getInt(cursor.getColumnIndex(COLOR));
    				int start = cursor.getInt(cursor.getColumnIndex(START));
    				int end = cursor.getInt(cursor.getColumnIndex(END));
    				
    				String snippet = cursor.getString(cursor.getColumnIndex(SNIPPET));
    				String chapter = cursor.getString(cursor.getColumnIndex(CHAPTER));
    				String file = cursor.getString(cursor.getColumnIndex(FILE));
    				String bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
            		int countOfBook = cursor.getInt(cursor.getColumnIndex(BOOK_COUNT));
            		
            		myHighlights.add(new Highlight(id, date, color, start, end, snippet, file, chapter, bookName, countOfBook));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        close();
        
        return myHighlights;
    }
    
    public ArrayList<Bookmark> getBookmarks() {
    	open();
    	
    	ArrayList<Bookmark> myBookmarks = new ArrayList<Bookmark>();
    	
    	// Highest id first, which puts the most recent inserts on top.
    	String selectTitleQuery = "SELECT * from " + BOOKMARKS + " ORDER BY id DESC";
    	
        Cursor cursor = db.rawQuery(selectTitleQuery, null);
        
        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
            	do {
            		// Columns 0 to 5 are read by position, so they rely on the Bookmarks column
            		// order id, date, file, title, chapter, snippet in DbHelper; reordering that
            		// table would break these reads.
            		long id = cursor.getLong(0);  
    				long date = cursor.getLong(1);
    				String file = cursor.getString(2);
    				String title = cursor.getString(3);
    				String chapter = cursor.getString(4);
    				String snippet = cursor.getString(5);
            		String bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
            		int countOfBook = cursor.getInt(cursor.getColumnIndex(BOOK_COUNT));
            		myBookmarks.add(new Bookmark(id, file, title, snippet, chapter, date, bookName, countOfBook));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        close();
        
        
        return myBookmarks;
    }
    
    public ArrayList<Note> getNotes() {
    	open();
    	
    	ArrayList<Note> myNotes = new ArrayList<Note>();
    	
    	String selectTitleQuery = "SELECT * from " + NOTES + " ORDER BY id DESC";
    	
        Cursor cursor = db.rawQuery(selectTitleQuery, null);
        
        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
            	do {
            		// Positions 0 to 6 follow the Notes column order id, date, file, title,
            		// chapter, snippet, note set in DbHelper.
            		long id = cursor.getLong(0);  
    				long date = cursor.getLong(1);
    				String file = cursor.getString(2);
    				String title = cursor.getString(3);
    				String chapter = cursor.getString(4);
    				String snippet = cursor.getString(5);
    				String note = cursor.getString(6);
            		String bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
            		int countOfBook = cursor.getInt(cursor.getColumnIndex(BOOK_COUNT));
    				myNotes.add(new Note(id, file, title, chapter, snippet, date, note, bookName, countOfBook));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        close();
        
        
        return myNotes;
    }
}
