package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * One verse card of a topic: the verse text, its reference (for example "João 3:16") and where it
 * is, as a 0-based book index, chapter and first verse.
 */
public class NoteItem {

    public String text;
    public String reference;
    public int bookNumber;
    public Integer chapter;
    public Integer verse;

    public String getText() {
        return text;
    }

    public String getReference() {
        return reference;
    }
}
