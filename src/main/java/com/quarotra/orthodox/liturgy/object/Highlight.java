/*
 * Holds one stored highlight: a character range in a text file, a colour index, a snippet, a date
 * and book data, and passes them through Parcels. SlideFragment uses start and end as the bounds
 * of a background span on the file's text and resolves the colour through Const.colors, so the
 * range must fit that text. The Parcel constructor reads fields in the order writeToParcel writes
 * them.
 */
package com.quarotra.orthodox.liturgy.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Highlight implements Parcelable {
    private long   id;
    private long   date;
    /**
     * Index into Const.colors rather than a colour value; SlideFragment resolves it to a colour
     * resource.
     */
    private int    color;
    /**
     * Character offsets into the file's text, passed straight to setSpan as start and end.
     */
    private int    start;
    private int    end;
    private String snippet;
    private String file;
    private String chapter;
    private String bookName;
    /**
     * Public, and also exposed through getCountOfBook; it is the last value written to and read
     * from the Parcel.
     */
    public int countOfBook;

    public Highlight(long id, long date, int color, int start, int end, String snippet, String file, String chapter, String bookName, int countOfBook) {
        this.id      = id;
        this.date    = date;
        this.color   = color;
        this.start   = start;
        this.end     = end;
        this.snippet = snippet;
        this.file    = file;
        this.chapter = chapter;
        this.bookName = bookName;
        this.countOfBook = countOfBook;
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public int getColor() {
        return color;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getFile() {
        return file;
    }

    public String getChapter() {
        return chapter;
    }

    protected Highlight(Parcel in) {
        id = in.readLong();
        date = in.readLong();
        color = in.readInt();
        start = in.readInt();
        end = in.readInt();
        snippet = in.readString();
        file = in.readString();
        chapter = in.readString();
        bookName = in.readString();
        countOfBook = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(date);
        dest.writeInt(color);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(snippet);
        dest.writeString(file);
        dest.writeString(chapter);
        dest.writeString(bookName);
        dest.writeInt(countOfBook);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Highlight> CREATOR = new Parcelable.Creator<Highlight>() {
        @Override
        public Highlight createFromParcel(Parcel in) {
            return new Highlight(in);
        }

        @Override
        public Highlight[] newArray(int size) {
            return new Highlight[size];
        }
    };

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getCountOfBook() {
        return countOfBook;
    }
}
