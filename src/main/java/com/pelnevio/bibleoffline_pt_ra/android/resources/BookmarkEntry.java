package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * Immutable holder: every field is final and set once in the constructor.
 */
public class BookmarkEntry {

    private final String title;
    private final String key;
    private final Integer firstNumber;
    private final Integer secondNumber;
    private final Integer thirdNumber;
    private final String summary;
    private final int code;
    private final String tag;

    /**
     * The argument order differs from the field order: summary comes third, before the three
     * numbers. The numbers are boxed and may be null.
     */
    public BookmarkEntry(String title, String key, String summary, Integer firstNumber, Integer secondNumber, Integer thirdNumber, int code, String tag) {

        this.title = title;
        this.key = key;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
        this.thirdNumber = thirdNumber;
        this.summary = summary;
        this.code = code;
        this.tag = tag;
    }

    public String getTitle() {

        return title;
    }

    public String getKey() {

        return key;
    }

    public Integer getFirstNumber() {

        return firstNumber;
    }

    public Integer getSecondNumber() {

        return secondNumber;
    }
    public Integer getThirdNumber() { return thirdNumber; }

    public String getSummary() {

        return summary;
    }

    public int getCode() { return code;}

    public String getTag() { return tag; }

    // Names BookmarksAdapter reads: key holds the verse text, summary the type label, code the
    // colour resource, the three numbers book index, chapter and verse, and tag the key prefix
    // ("bookmark" or "cores").
    public String getText() { return key; }

    public String getTypeLabel() { return summary; }

    public int getColorResource() { return code; }

    public Integer getBook() { return firstNumber; }

    public Integer getChapter() { return secondNumber; }

    public Integer getVerse() { return thirdNumber; }

    public String getKeyPrefix() { return tag; }
}
