/*
 * Holds one clickable passage from an introduction XML: its title and the chapter and verse it
 * opens.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao;

public class VerseEntry {
    public Integer chapter;
    public String title;
    public Integer verse;

    public VerseEntry() {
    }

    public VerseEntry (String title, Integer chapter, Integer verse){
        this.title = title;
        this.chapter = chapter;
        this.verse = verse;
    }
}
