// Stand-in for the unserved com.lamudi.phonefield library's PhoneInputLayout: a country spinner next to a
// phone number field. isValid() checks the typed number for the chosen country with the served
// libphonenumber (com.googlecode.libphonenumber).
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhoneInputLayout extends LinearLayout {

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final List<Country> countries = new ArrayList<>();
    private final Spinner spinner;
    private final EditText editText;

    public PhoneInputLayout(Context context) {
        this(context, null);
    }

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);

        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(Locale.getDefault()),
                    phoneUtil.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

        spinner = new Spinner(context);
        // The opened list names each country; the closed spinner shows the chosen one's code and dial code (e.g.
        // "US +1"), so that it shows whole and leaves the rest of the row to the number.
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(context, android.R.layout.simple_spinner_item, countries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView label = (TextView) super.getView(position, convertView, parent);
                Country country = getItem(position);
                label.setText(country.getCode() + " +" + country.getDialCode());
                return label;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        setDefaultCountry(Locale.getDefault().getCountry());
    }

    public EditText getEditText() {
        return editText;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    /** Shows the message on the number field; null clears it. */
    public void setError(String error) {
        editText.setError(error);
    }

    /** Selects the country with this ISO region code (e.g. "US"); an unknown code changes nothing. */
    public void setDefaultCountry(String countryCode) {
        if (countryCode == null) return;
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equalsIgnoreCase(countryCode)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /** True when the typed number is a valid number of the selected country (or of the one its +code names). */
    public boolean isValid() {
        Country country = (Country) spinner.getSelectedItem();
        String text = editText.getText().toString().trim();
        if (country == null || text.isEmpty()) return false;
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(text, country.getCode());
            return phoneUtil.isValidNumber(number);
        } catch (NumberParseException e) {
            return false;
        }
    }
}
