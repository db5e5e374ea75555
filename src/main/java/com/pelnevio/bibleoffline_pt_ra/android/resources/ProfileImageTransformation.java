package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * Circle crop of the profile photo on the login profile screen; the same crop as ImageTransform.
 */
public class ProfileImageTransformation extends ImageTransform {

    @Override
    public String key() {
        return "profile_circle";
    }
}
