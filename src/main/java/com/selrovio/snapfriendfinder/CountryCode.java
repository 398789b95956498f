/*
 * Immutable record of one country's calling code, ISO code and name. The constructor sets all
 * three and two getters read them back.
 */
package com.selrovio.snapfriendfinder;

/**
 * One country of the CountryCodes table: getCode() is its English name, the table's key, and
 * getIsoCode() its two-letter ISO code, which names the flag drawable once lower-cased.
 */
public class CountryCode {
    private int callingCode;
    private String isoCode;
    private String name;

    public CountryCode(int callingCode, String isoCode, String name) {
        this.callingCode = callingCode;
        this.isoCode = isoCode;
        this.name = name;
    }

    /**
     * Returns the name field, not the calling code.
     */
    public String getCode() {
        return name;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
