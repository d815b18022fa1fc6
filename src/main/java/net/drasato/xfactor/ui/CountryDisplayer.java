/*
 * A clickable country field that opens a list dialog and remembers the picked country in two
 * forms: the displayed name and its English counterpart. Two parallel arrays from Configuration
 * are indexed together, so the same position selects both names, and getCountry returns the
 * English one. Each constructor inflates the layout, then, outside the layout editor, sets the
 * first country as default and installs the click handler. setActivity must be called before a
 * click can open the dialog, which is built on first use and reused after that.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

/**
 * Class to select the country
 *
 */
public class CountryDisplayer extends LinearLayout {
  ListView lvCountries;
  TextView tvCountry;
  Dialog dialogCountries;
  
  /**
   * Stays null until setActivity is called; while it is null, clicks do nothing.
   */
  Activity parentActivity = null;
  
  /**
   * The displayed name and the English name are kept in step, always set from the same index.
   */
  String country = null;
  String countryEn = null;
  
  /**
   * The two arrays must have the same length and order, because one list position indexes both.
   */
  String[] listCountries = null;
  String[] listCountriesEN = null;
  
  /**
   * Constructor
   * @param context
   * @param attrs
   * @param defStyle
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public CountryDisplayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflate(getContext(), R.layout.layout_country_selector, this);
    
    // Skipped in the layout editor, so the preview does not need Configuration; the inflated
    // layout still shows.
    if(!isInEditMode()) {
      initialize();
    }
  }
  
  /**
   * Constructor
   * @param context
   * @param attrs
   */
  public CountryDisplayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(getContext(), R.layout.layout_country_selector, this);
    
    if(!isInEditMode()) {
      initialize();
    }
  }
  
  /**
   * Constructor
   * @param context
   */
  public CountryDisplayer(Context context) {
    super(context);
    inflate(getContext(), R.layout.layout_country_selector, this);
    
    if(!isInEditMode()) {
      initialize();
    }
  }

  /**
   * Initialize
   */
  void initialize() {
    try {
      tvCountry = (TextView)findViewById(R.id.tvCountry);
      
      listCountries = Configuration.getCountries();
      listCountriesEN = Configuration.getCountriesEN();
      
      // Defaults to the first entry; an empty array throws here, and the exception stops the rest
      // of the setup, including the click listener.
      country = listCountries[0];
      countryEn = listCountriesEN[0];
      tvCountry.setText(country);
      
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          displayDialogCountries();
        }
      });
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Set activity
   * @param activity
   */
  public void setActivity(Activity activity) {
    parentActivity = activity;
  }
  
  /**
   * Display dialog countries
   */
  void displayDialogCountries() {
    // The dialog is created once and kept, so its list and adapter are built only on the first
    // click.
    try {
      if(parentActivity!=null) {
        if(dialogCountries==null) {
          dialogCountries = new Dialog(parentActivity);
          dialogCountries.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialogCountries.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          
          // Inflated with no parent, because the dialog becomes its owner through setContentView.
          View layout = inflate(getContext(), R.layout.dialog_countries, null);
          lvCountries = (ListView)layout.findViewById(R.id.lvCountries);
          lvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
              try {
                // The tapped position picks both names, which relies on the adapter showing
                // listCountries in its array order.
                country = listCountries[position];
                countryEn = listCountriesEN[position];
                tvCountry.setText(country);
                dialogCountries.dismiss();
              }
              catch(Exception e) {
              }
            }
          });
          
          // The list shows only the displayed names; the English names are never shown.
          ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.row_country, listCountries);
          lvCountries.setAdapter(adapter);
          
          dialogCountries.setContentView(layout);
          dialogCountries.setCancelable(true);
        }
        
        dialogCountries.show();
      }
    }
    catch(Exception e) {
    }
  }

  /**
   * Getter
   * @return - Selected country
   */
  public String getCountry() {
    // Returns the English name, not the text shown in tvCountry; before any pick it is the first
    // English entry.
    return countryEn;
  }
}
