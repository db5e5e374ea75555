/*
 * Mutable key paired with latitude and longitude doubles, built empty and filled field by field.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data;

public class KeyedLocation {
	public String key;
	public double lat;
	public double lon;

	public KeyedLocation() {
	}
}
