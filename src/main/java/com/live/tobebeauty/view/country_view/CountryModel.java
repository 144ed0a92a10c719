/*
 * Holds one country entry for a picker list: display name, dialing number, sort key and an
 * optional photo drawable, plus a copy of the number with separators stripped.
 */
package com.live.tobebeauty.view.country_view;

import android.graphics.drawable.Drawable;

public class CountryModel {
    public String countryName;
    public String countryNumber;
    public String simpleCountryNumber;
    public String countrySortKey;
    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber,
            String countrySortKey) {
        super();
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
        if(countryNumber!=null){
            // Every hyphen and whitespace character is removed, so "+1 - 234" becomes "+1234"; a
            // null number leaves simpleCountryNumber null.
            this.simpleCountryNumber = this.countryNumber.replaceAll("\\-|\\s", "");
        }
    }

}
