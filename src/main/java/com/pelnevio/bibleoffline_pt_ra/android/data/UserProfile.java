/*
 * Profile holder whose tokenid field has the same name as the key the messaging service writes
 * under each user in the database.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data;

public class UserProfile {
    public String username;
    public String email;
    public String language;
    public String tokenid;


    /**
     * With no arguments, every field stays null.
     */
    public UserProfile() {
    }

    public UserProfile(String username, String email, String language, String tokenid) {
        this.username = username;
        this.email = email;
        this.language = language;
        this.tokenid = tokenid;
    }

}
