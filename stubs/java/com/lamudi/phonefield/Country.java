// Stand-in for the unserved com.lamudi.phonefield library's Country: a region (ISO code), its display name
// and its dial code, as listed by the served libphonenumber.
package com.lamudi.phonefield;

public class Country {

    private final String code;
    private final String name;
    private final int dialCode;

    public Country(String code, String name, int dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getDialCode() {
        return dialCode;
    }

    /** The opened country list shows this text. */
    @Override
    public String toString() {
        return name + " (+" + dialCode + ")";
    }
}
