/*
 * Plain holder for one church member's data: a name, an age kept as text, a photo id and the
 * igreja and endereco strings.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data;

public class ChurchMember {

	public String name;
	public String age;
	public int photoId;
	public String igreja;
	public String endereco;

	public ChurchMember(String name, String age, int photoId,
			String igreja, String endereco) {
		// The constructor copies each argument into the public field of the same name, with no
		// checks.
		this.name = name;
		this.age = age;
		this.photoId = photoId;
		this.igreja = igreja;
		this.endereco = endereco;
	}

}
