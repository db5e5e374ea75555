/*
 * Holder for one scheduled event: text fields, start and end values held as longs, place data, an
 * image url and a nullable frequency.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data;

public class ScheduledEvent {

	public String nome;
	public String desc;
	public String uid;
	public String endereco;
	public long dataini;
	public long datafim;
	public String place_name;
	public String place_id;
	public String url_image;
	public Integer freq;

	public ScheduledEvent() {
	}

	/**
	 * The argument order differs from the field order: place_name, then url_image, then place_id.
	 */
	public ScheduledEvent(String nome, String desc, String uid,
			String endereco, long dataini, long datafim, String place_name, String url_image, String place_id, Integer freq) {
		this.nome = nome;
		this.desc = desc;
		this.uid = uid;		
		this.endereco = endereco;
		this.dataini = dataini;
		this.datafim = datafim;
		this.place_name = place_name;
		this.place_id = place_id;
		this.url_image = url_image;
		this.freq = freq;
	}	

}
