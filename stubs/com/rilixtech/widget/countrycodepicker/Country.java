// Replacement for com.rilixtech's CountryCodePicker country: ISO code, name and calling code.
package com.rilixtech.widget.countrycodepicker;

public class Country {
    private final String iso;
    private final String name;
    private final String phoneCode;

    public Country(String iso, String name, String phoneCode) {
        this.iso = iso;
        this.name = name;
        this.phoneCode = phoneCode;
    }

    public String getIso() {
        return iso;
    }

    public String getName() {
        return name;
    }

    /** The calling code without "+", e.g. "91". */
    public String getPhoneCode() {
        return phoneCode;
    }
}
