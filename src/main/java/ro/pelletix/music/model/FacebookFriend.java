/*
 * Holds a friend's id, first and last name, a full name built once, and a photo URL; instances
 * sort by first name.
 */
package ro.pelletix.music.model;

import android.support.annotation.NonNull;

public class FacebookFriend implements Comparable<FacebookFriend> {
    private String mId;
    private String mFirstName;
    private String mLastName;
    private String mFullName;
    private String mPhotoUrl;

    public FacebookFriend(String id, String fname, String lname, String photoUrl) {
        mId = id;
        mFirstName = fname;
        mLastName = lname;
        // The full name is not rebuilt later, and a null part appears as "null", e.g. "A" and null
        // give "A null".
        mFullName = fname + " " + lname;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    @Override
    public int compareTo(@NonNull FacebookFriend facebookFriend) {
        // Negating the reversed comparison gives the same sign as comparing this first name to the
        // other one, so the order is ascending, and equal first names compare as 0 whatever the
        // last names are.
        return -facebookFriend.getFirstName().compareTo(mFirstName);
    }
}
