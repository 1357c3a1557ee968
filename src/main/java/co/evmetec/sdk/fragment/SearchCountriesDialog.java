/*
 * Dialog that lists the countries passed in as arguments, with an options-menu search field that
 * filters the list. newInstance stores the array under "countries", and onCreateView inflates the
 * layout and finds the list view. onActivityCreated runs after that, copies the array into a
 * Country[] and attaches the adapter. Tapping a row reports the country to the
 * CountrySelectListener and dismisses; the cancel button only dismisses.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.Country;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.adapters.CountriesListAdapter;

import java.util.Arrays;

public class SearchCountriesDialog extends DialogFragment implements View.OnClickListener {
    private ListView countryList;
    private CountriesListAdapter adapter;
    /**
     * Must be set with setListener before the user taps a row.
     */
    private CountrySelectListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getParcelableArray returns Parcelable[], which cannot be cast directly to Country[].
        // Arrays.copyOf with Country[].class builds a typed array of the same length, and a
        // missing array passes null to the adapter.
        Parcelable[] parcelables = getArguments().getParcelableArray("countries");
        Country[] countries = parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, Country[].class);
        adapter = new CountriesListAdapter(countries);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The country comes from the adapter at the tapped position, so the selection
                // follows the adapter's current contents.
                Country c = (Country) parent.getAdapter().getItem(position);
                listener.onCountrySelected(c);
                dismiss();

            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        SdkLog.debug("SearchCountriesDialog","onCreateOptionsMenu");
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView= (SearchView) searchItem.getActionView();
        // Opens the search field expanded instead of as an icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change becomes the adapter's filter, and returning false keeps the
                // default handling. Closing the search view resets the filter with null.
                adapter.setFilter(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                adapter.setFilter(null);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.countries_search_popup, container, false);
        countryList = v.findViewById(R.id.popup_list_view);
        v.findViewById(R.id.cancel_button).setOnClickListener(this);
        return v;
    }

    /**
     * The key must match the one read in onActivityCreated.
     */
    public static SearchCountriesDialog newInstance(Country[] countries) {
        Bundle args = new Bundle();
        args.putParcelableArray("countries", countries);
        SearchCountriesDialog dialog = new SearchCountriesDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }


    public interface CountrySelectListener {
        void onCountrySelected(Country c);
    }
}
