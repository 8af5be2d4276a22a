package com.quarotra.orthodox.liturgy.object;

/**
 * One chapter file of a book; name is the book's name, and the list shows it with the chapter's
 * number. type picks the row background.
 */
public class Chapter {
    private String name;
    private String file;
    /**
     * The type is 0 until setType is called, because the constructor never sets it.
     */
    private int type;

    public Chapter(String name, String file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
