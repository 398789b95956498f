package com.selrovio.snapfriendfinder;

import java.io.Serializable;

/**
 * Serializable so a whole profile can travel as an Intent extra, as the adapter does under
 * "PROFILE". Every field but the coordinates is a string; verified and featured hold text that
 * callers compare with "true".
 */
public class UserProfile implements Serializable{
    private String userId = null;
    private String fullName = null;
    private String username = null;
    private String age = null;
    private String location = null;
    private String nickname =null;
    private String interests  = null;
    private String gender = null;
    private String bio = null;
    private String photoUrl = null;
    private String school = null;
    private String hometown = null;
    private String hobbies = null;
    private String occupation = null;
    private String verified = null;
    private String featured = null;
    private String teamName= null;
    /**
     * Both coordinates start null; only the setters below assign them.
     */
    private Double latitude, longitude = null;

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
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

    public String getSchool() {
        return school;
    }

    public String getHometown() {
        return hometown;
    }

    public String getInterests() {
        return interests;
    }

    public String getHobbies() {
        return hobbies;
    }

    public String getOccupation() {
        return occupation;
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

    public String getTeamName() {
        return teamName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Leaves teamName, interests, nickname and both coordinates null.
     */
    public UserProfile(String id, String fullName, String username, String age, String location, String gender, String bio, String url, String school, String hometown, String hobbies, String occupation, String veriFied, String featured) {
        this.userId = id;
        this.fullName = fullName;
        this.username = username;
        this.age = age;
        this.location = location;
        this.gender = gender;
        this.bio = bio;
        this.photoUrl = url;
        this.school = school;
        this.hometown = hometown;
        this.hobbies = hobbies;
        this.occupation = occupation;
        this.verified = veriFied;
        this.featured = featured;

    }

    /**
     * Takes no id, so userId stays null. The parameter order differs from the constructor above:
     * teamName, interests and nickname come last.
     */
    public UserProfile(String fullName, String username, String age, String location, String gender, String bio, String url, String school, String hometown,  String hobbies, String occupation, String veriFied, String featured, String teamName, String interests,String nickname) {
        this.fullName = fullName;
        this.username = username;
        this.age = age;
        this.location = location;
        this.gender = gender;
        this.bio = bio;
        this.photoUrl = url;
        this.school = school;
        this.hometown = hometown;
        this.hobbies= hobbies;
        this.occupation = occupation;
        this.verified = veriFied;
        this.featured = featured;
        this.teamName = teamName;
        this.interests = interests;
        this.nickname=nickname;

    }


    /**
     * Every field stays null until set. userId, fullName, username, photoUrl, hobbies, occupation,
     * verified and featured have no setters, so only the other constructors fill them.
     */
    public UserProfile() {

    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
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

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
