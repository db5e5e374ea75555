// Stand-in for Firebase Auth: com.google.firebase.auth.FirebaseUser, the signed-in account. An e-mail
// account has no display name or photo and one provider entry, "password".
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return "firebase";
    }

    /**
     * Always null here, because this stub has no way to set a profile; in Firebase, updateProfile
     * can give the user a display name and photo.
     */
    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo() {
            public String getUid() {
                return email;
            }

            public String getProviderId() {
                return "password";
            }

            public String getDisplayName() {
                return null;
            }

            public Uri getPhotoUrl() {
                return null;
            }

            public String getEmail() {
                return email;
            }
        });
    }
}
