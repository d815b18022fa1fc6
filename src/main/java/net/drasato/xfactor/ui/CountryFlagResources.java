/*
 * Maps a country name to a flag drawable resource id, falling back to a default flag. The name is
 * compared against pairs of string resources, one English and one Arabic per country, read through
 * Configuration on every call, and the first branch that matches decides. A null or empty name, a
 * name that matches no branch, or any exception while reading the strings all give the default
 * flag.
 */
package net.drasato.xfactor.ui;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

/**
 * Class to return the flag resource of country
 *
 */
public class CountryFlagResources {
  /**
   * Any result is a usable drawable id, so callers can pass it straight to setImageResource
   * without checking.
   */
  public static int getCountryFlagResourceId(String country) {
    // Starts at the default so each path that finds no match returns it unchanged.
    int res = R.drawable.flag_default;
    
    try {
      // Null or empty input skips every comparison and returns the default at once.
      if(country!=null && !country.isEmpty()) {
        // Each branch compares the exact value against the English string first, then the Arabic
        // one, so either form of the name gives the same flag.
        if(country.equals(Configuration.getString(R.string.country_en_djibouti)) || country.equals(Configuration.getString(R.string.country_ar_djibouti))) {
          res = R.drawable.flag_djibouti; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_palestine)) || country.equals(Configuration.getString(R.string.country_ar_palestine))) {
          res = R.drawable.flag_palestine; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_somalia)) || country.equals(Configuration.getString(R.string.country_ar_somalia))) {
          res = R.drawable.flag_somalia; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_oman)) || country.equals(Configuration.getString(R.string.country_ar_oman))) {
          res = R.drawable.flag_oman; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_uae)) || country.equals(Configuration.getString(R.string.country_ar_uae))) {
          res = R.drawable.flag_uae; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_qatar)) || country.equals(Configuration.getString(R.string.country_ar_qatar))) {
          res = R.drawable.flag_qatar; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_bahrain)) || country.equals(Configuration.getString(R.string.country_ar_bahrain))) {
          res = R.drawable.flag_bahrain; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_mauritania)) || country.equals(Configuration.getString(R.string.country_ar_mauritania))) {
          res = R.drawable.flag_mauritania; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_algeria)) || country.equals(Configuration.getString(R.string.country_ar_algeria))) {
          res = R.drawable.flag_algeria; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_kuwait)) || country.equals(Configuration.getString(R.string.country_ar_kuwait))) {
          res = R.drawable.flag_kuwait; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_tunisia)) || country.equals(Configuration.getString(R.string.country_ar_tunisia))) {
          res = R.drawable.flag_tunisia; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_morocco)) || country.equals(Configuration.getString(R.string.country_ar_morocco))) {
          res = R.drawable.flag_morocco; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_sudan)) || country.equals(Configuration.getString(R.string.country_ar_sudan))) {
          res = R.drawable.flag_sudan; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_libya)) || country.equals(Configuration.getString(R.string.country_ar_libya))) {
          res = R.drawable.flag_libya; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_yemen)) || country.equals(Configuration.getString(R.string.country_ar_yemen))) {
          res = R.drawable.flag_yemen; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_jordan)) || country.equals(Configuration.getString(R.string.country_ar_jordan))) {
          res = R.drawable.flag_jordan; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_lebanon)) || country.equals(Configuration.getString(R.string.country_ar_lebanon))) {
          res = R.drawable.flag_lebanon; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_syria)) || country.equals(Configuration.getString(R.string.country_ar_syria))) {
          res = R.drawable.flag_syria; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_iraq)) || country.equals(Configuration.getString(R.string.country_ar_iraq))) {
          res = R.drawable.flag_iraq; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_egypt)) || country.equals(Configuration.getString(R.string.country_ar_egypt))) {
          res = R.drawable.flag_egypt; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_ksa)) || country.contains(Configuration.getString(R.string.country_ar_ksa))) {
          res = R.drawable.flag_ksa; 
        }
        else if(country.equals(Configuration.getString(R.string.country_en_comoros)) || country.equals(Configuration.getString(R.string.country_ar_comoros))) {
          res = R.drawable.flag_comoros; 
        }
      }
    }
    catch(Exception e) {
    }
    
    return res;
  }
}
