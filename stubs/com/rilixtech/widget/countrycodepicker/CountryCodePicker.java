// Replacement for com.rilixtech's CountryCodePicker: shows the picked calling code; a tap lists the countries.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    /** The countries offered, by name. */
    private static final Country[] COUNTRIES = {
            new Country("AR", "Argentina", "54"), new Country("AU", "Australia", "61"),
            new Country("BD", "Bangladesh", "880"), new Country("BR", "Brazil", "55"),
            new Country("CA", "Canada", "1"), new Country("CN", "China", "86"),
            new Country("EG", "Egypt", "20"), new Country("FR", "France", "33"),
            new Country("DE", "Germany", "49"), new Country("IN", "India", "91"),
            new Country("ID", "Indonesia", "62"), new Country("IT", "Italy", "39"),
            new Country("JP", "Japan", "81"), new Country("KE", "Kenya", "254"),
            new Country("MY", "Malaysia", "60"), new Country("MX", "Mexico", "52"),
            new Country("NP", "Nepal", "977"), new Country("NL", "Netherlands", "31"),
            new Country("NG", "Nigeria", "234"), new Country("PK", "Pakistan", "92"),
            new Country("PH", "Philippines", "63"), new Country("RU", "Russia", "7"),
            new Country("SA", "Saudi Arabia", "966"), new Country("ZA", "South Africa", "27"),
            new Country("KR", "South Korea", "82"), new Country("ES", "Spain", "34"),
            new Country("LK", "Sri Lanka", "94"), new Country("TH", "Thailand", "66"),
            new Country("TR", "Turkey", "90"), new Country("AE", "United Arab Emirates", "971"),
            new Country("GB", "United Kingdom", "44"), new Country("US", "United States", "1"),
            new Country("VN", "Vietnam", "84"),
    };

    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // India first, the code the sign-in screen assumes until a country is picked.
        for (Country c : COUNTRIES) if (c.getIso().equals("IN")) show(c);
        setOnClickListener(v -> showCountries());
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    private void show(Country country) {
        setText(country.getIso() + " +" + country.getPhoneCode());
    }

    private void showCountries() {
        String[] items = new String[COUNTRIES.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = COUNTRIES[i].getName() + " (+" + COUNTRIES[i].getPhoneCode() + ")";
        }
        // A plain list with no search box or flags, unlike the library's picker dialog, which
        // offers both.
        new AlertDialog.Builder(getContext()).setItems(items, (dialog, which) -> {
            show(COUNTRIES[which]);
            if (listener != null) listener.onCountrySelected(COUNTRIES[which]);
        }).show();
    }

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }
}
