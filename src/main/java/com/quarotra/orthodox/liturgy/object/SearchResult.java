/*
 * Holds one search hit: the chapter, the search term, a surrounding piece of text wrapped in
 * ellipses, the file and a progress value. It also computes where the term sits inside the wrapped
 * text.
 */
package com.quarotra.orthodox.liturgy.object;

public class SearchResult {

    private String chapter;
    private String search;
    private String text;
    private String file;
    private int progress;

    public SearchResult(String chapter, String search, String text, String file, int progress) {
        this.chapter  = chapter;
        this.search   = search;
        // The three leading dots shift every offset by 3, and getStart and getFinish measure
        // against this wrapped string.
        this.text     = "..." + text + "...";
        this.file     = file;
        this.progress = progress;
    }

    public String getChapter() {
        return chapter;
    }

    public String getSearch() {
        return search;
    }

    public String getText() {
        return text;
    }

    public String getFile() {
        return file;
    }

    public int getProgress() {
        return progress;
    }

    public int getStart() {
        // Case-insensitive; e.g. text "Lord is" becomes "...Lord is...", so search "lord" gives
        // start 3 and finish 7; with no match getStart gives 0 and getFinish gives search.length()
        // - 1.
        return text.toLowerCase().indexOf(search.toLowerCase()) < 0 ? 0 : text.toLowerCase().indexOf(search.toLowerCase());
    }

    public int getFinish() {
        return text.toLowerCase().indexOf(search.toLowerCase()) + search.length();
    }
}
