/*
 * Holder that pairs an image id with a text and a boolean transId.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data;

public class ImageItem {

	public int imageId;
	public String txt;
	public boolean transId;

	public ImageItem(int imageId, String txt, Boolean transId) {
		// transId must not be null, because it is unboxed into the primitive field.
		this.imageId = imageId;
		this.txt = txt;
		this.transId = transId;
	}

}
