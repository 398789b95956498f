/*
 * Mutable holder for the three main-page filter values. Each field stays null until its setter
 * runs.
 */
package com.selrovio.snapfriendfinder;

/**
 * The list filter of the main page: gender, age and country, each "" for any.
 */
public class UserFilter {
    private String gender;
    private String age;
    private String country;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
