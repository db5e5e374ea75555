// Stand-in for Firebase Auth: com.google.firebase.auth.UserInfo, a user's profile with one provider.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();
}
