/*
 * Extends a bookmark with free note text, keeping the parent's fields and Parcel layout and adding
 * the note after them.
 */
package com.quarotra.orthodox.liturgy.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Note extends Bookmark implements Parcelable {
    private String note;

    /**
     * chapter and snippet arrive in the opposite order to Bookmark's constructor and are swapped
     * in the super call.
     */
    public Note(long id, String file, String title, String chapter, String snippet, long d, String note, String nameofBook, int countOfBook) {
        super(id, file, title, snippet, chapter, d, nameofBook, countOfBook);
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * super(in) must come first because writeToParcel writes the parent's fields before the note.
     */
    protected Note(Parcel in) {
        super(in);
        note = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its own CREATOR is needed so unparcelling rebuilds a Note rather than a plain Bookmark.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
