package solderel.topya.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import solderel.topya.Model.CountryData;

/**
 * Country suggestions for an AutoCompleteTextView, filtered by the typed start of the name.
 */
public class CustomCountryAutoCompleteAdapter extends ArrayAdapter<CountryData> {

    public CustomCountryAutoCompleteAdapter(Context context, int resource, ArrayList<CountryData> countries) {
        super(context, resource, countries);
    }
}
