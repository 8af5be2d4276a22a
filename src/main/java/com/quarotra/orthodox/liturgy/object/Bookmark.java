/*
 * Holds one saved place in a text: database id, asset file name, title, chapter, snippet, creation
 * time, book name and a count, and carries them across Parcel boundaries. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, and Note appends its own field
 * after these. Any field added here must therefore go into both methods at the same position.
 */
package com.quarotra.orthodox.liturgy.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Bookmark implements Parcelable {
    private long id;
    private String file;
    private String title;
    private String chapter;
    private String snippet;
    private Date   date;
    private String nameofBook;
    private int countOfBook;

    /**
     * Parameter order puts snippet before chapter, while Note's constructor takes them the other
     * way round and swaps them when calling this one.
     */
    public Bookmark(long id, String file, String title, String snippet, String chapter, long d, String nameofBook, int countOfBook) {
        this.id      = id;
        this.file    = file;
        this.title   = title;
        this.snippet = snippet;
        this.chapter = chapter;
        // d is kept as a Date and returned by getTimestamp as the same millisecond value.
        this.date    = new Date(d);
        this.nameofBook = nameofBook;
        this.countOfBook = countOfBook;
    }

    public long getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getChapter() {
        return chapter;
    }

    public long getTimestamp() {
        return date.getTime();
    }

    /**
     * Reads in the same order as writeToParcel: id, file, title, snippet, chapter, time, book
     * name, count.
     */
    protected Bookmark(Parcel in) {
        id = in.readLong();
        file = in.readString();
        title = in.readString();
        snippet = in.readString();
        chapter = in.readString();
        date = new Date(in.readLong());
        nameofBook = in.readString();
        countOfBook = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(file);
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeString(chapter);
        dest.writeLong(date.getTime());
        dest.writeString(nameofBook);
        dest.writeInt(countOfBook);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

    public String getNameofBook() {
        return nameofBook;
    }

    public void setNameofBook(String nameofBook) {
        this.nameofBook = nameofBook;
    }

    public int getCountOfBook() {
        return countOfBook;
    }

    public void setCountOfBook(int countOfBook) {
        this.countOfBook = countOfBook;
    }
}
