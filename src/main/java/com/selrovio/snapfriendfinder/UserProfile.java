/*
 * Carries one user's profile as a serializable value. Nearly every field is text, including age,
 * the counts and the verified and featured flags, while the coordinates are Double. UserAdapter
 * passes instances between screens as the PROFILE intent extra and tests the flags with
 * equals("true"). Three constructors fill different subsets of fields, and only some fields have
 * setters.
 */
package com.selrovio.snapfriendfinder;

import java.io.Serializable;

public class UserProfile implements Serializable{
    private String userId = null;
    private String profileId = null;
    private String username = null;
    private String age = null;
    private String location = null;
    /**
     * Held as text like the other flags; nothing in this class interprets its value.
     */
    private String invisible =null;
    private String phone  = null;
    private String gender = null;
    private String bio = null;
    /**
     * UserAdapter treats "" as no photo and calls equals on this value, so any profile it shows
     * needs a non-null photoUrl. For other users' cells the value must also contain "upload/" and
     * ".jpg" to yield a Cloudinary id.
     */
    private String photoUrl = null;
    private String firstName = null;
    private String lastName = null;
    /**
     * The counts are stored as strings, so arithmetic on them needs parsing first.
     */
    private String viewCount = null;
    private String addedCount = null;
    /**
     * Where UserAdapter reads these, only the exact string "true" counts as set: any other text,
     * such as "TRUE", counts as false, and null makes that equals call throw.
     */
    private String verified = null;
    private String featured = null;
    /**
     * Set only by the second constructor or by setTempImageUrl.
     */
    private String tempImageUrl= null;
    /**
     * The "= null" applies only to longitude, but latitude is also a reference-type field and
     * starts null, so both stay unset until their setters run.
     */
    private Double latitude, longitude = null;

    public String getInvisible() {
        return invisible;
    }

    public String getUsername() {
        return username;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public String getGender() {
        return gender;
    }

    public String getBio() {
        return bio;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getAddedCount() {
        return addedCount;
    }

    public String getVerified() {
        return verified;
    }

    public String getFeatured() {
        return featured;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTempImageUrl() {
        return tempImageUrl;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Leaves tempImageUrl, phone, invisible and both coordinates null.
     */
    public UserProfile(String id, String profileId, String username, String age, String location, String gender, String bio, String url, String firstName, String lastName, String viewCount, String addedCount, String verified, String featured) {
        // This is the only constructor that sets userId, and no setter exists for it.
        this.userId = id;
        this.profileId = profileId;
        this.username = username;
        this.age = age;
        this.location = location;
        this.gender = gender;
        this.bio = bio;
        this.photoUrl = url;
        this.firstName = firstName;
        this.lastName = lastName;
        this.viewCount = viewCount;
        this.addedCount = addedCount;
        this.verified = verified;
        this.featured = featured;

    }

    /**
     * Takes no id, so userId stays null. The parameter order differs from the constructor above:
     * tempImageUrl, phone and invisible come last.
     */
    public UserProfile(String profileId, String username, String age, String location, String gender, String bio, String url, String firstName, String lastName,  String viewCount, String addedCount, String verified, String featured, String tempImageUrl, String phone,String invisible) {
        this.profileId = profileId;
        this.username = username;
        this.age = age;
        this.location = location;
        this.gender = gender;
        this.bio = bio;
        this.photoUrl = url;
        this.firstName = firstName;
        this.lastName = lastName;
        this.viewCount= viewCount;
        this.addedCount = addedCount;
        this.verified = verified;
        this.featured = featured;
        this.tempImageUrl = tempImageUrl;
        this.phone = phone;
        this.invisible=invisible;

    }


    /**
     * Every field stays null until set. userId, profileId, username, photoUrl, viewCount,
     * addedCount, verified and featured have no setters, so only the other constructors fill them.
     */
    public UserProfile() {

    }

    /**
     * The setters store whatever they are given without checks, so null or empty strings are kept
     * as passed.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Latitude and longitude are set independently, so a profile can hold one without the other.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTempImageUrl(String tempImageUrl) {
        this.tempImageUrl = tempImageUrl;
    }

    public void setInvisible(String invisible) {
        this.invisible = invisible;
    }

}
