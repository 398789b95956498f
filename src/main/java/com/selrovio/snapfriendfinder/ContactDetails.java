/*
 * Mutable holder for one contact's name, phone and address strings; each field is null until its
 * setter runs, and no setter checks its input.
 */
package com.selrovio.snapfriendfinder;

public class ContactDetails {
    private String name;
    private String phone;
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
