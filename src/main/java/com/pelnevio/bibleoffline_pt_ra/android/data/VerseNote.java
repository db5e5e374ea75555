/*
 * Note holder with public fields and getters only; lida is a boxed Boolean and can be null.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data;

public class VerseNote {

	public String title;
	public String nota;
	public String verses;
	public Boolean lida;

	public String getNota() {
		return nota;
	}

	public String getTitle() {
		return title;
	}
	public String getVerses() {
		return verses;
	}
	public Boolean getLida() {
		return lida;
	}

}
