/*
 * Mutable holder pairing a name string with an int age; name starts null and age 0 until set.
 */
package com.selrovio.snapfriendfinder;

public class ContactRecord {
    private String name;
    private int age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
