/*
 * Plain mutable profile with six string fields. It is built either empty, leaving every field
 * null, or whole through the six-argument constructor. Each field can then be changed on its own
 * through its setter, with no validation.
 */
package ro.pelletix.music.model;

/**
 * The logged-in user's profile. UserUtils saves it to and loads it from the user preferences.
 */
public class User {
    private String mUsername;
    private String mFullName;
    private String mAvatarUrl;
    private String mPhoneNumber;
    private String mEmail;
    private String mBrand;

    public User() {
    }

    /**
     * Arguments are stored in the order given, without checks. A null or empty value passes
     * straight through and is returned unchanged by the matching getter.
     */
    public User(String username, String fullName, String avatarUrl, String phoneNumber, String email,
                String brand) {
        mUsername = username;
        mFullName = fullName;
        mAvatarUrl = avatarUrl;
        mPhoneNumber = phoneNumber;
        mEmail = email;
        mBrand = brand;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }
}
