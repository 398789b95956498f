/*
 * Holds a single dialCode string, exposed through getDialCode.
 */
package com.selrovio.snapfriendfinder;

public class DialCode {

    private String dialCode;

    public String getDialCode() {
        return dialCode;
    }
}
