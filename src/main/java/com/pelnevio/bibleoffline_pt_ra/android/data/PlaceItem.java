package com.pelnevio.bibleoffline_pt_ra.android.data;

// One nearby place of the PlacesAdapter list: name, address text and icon drawable.
public class PlaceItem {

	public String name;
	public String vicinity;
	public int iconRes;

	public PlaceItem(String name, String vicinity, int iconRes) {
		this.name = name;
		this.vicinity = vicinity;
		this.iconRes = iconRes;
	}

}
