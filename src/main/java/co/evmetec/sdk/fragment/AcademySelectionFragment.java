/*
 * Shows a searchable list of academies fetched from the server and records the one the user taps.
 * onCreateView inflates the views, starts the academies request and wires the search field. A
 * successful response with status code 0 replaces the academies array and builds the adapter
 * through setupAcademyList, while status code 1 finishes the host activity. Tapping an entry posts
 * and saves it through the predefined repository, hides the keyboard and pops the back stack. The
 * one pending request is held in academiesCall, so a new view or a destroyed view can cancel it.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.AcademyAdapter;
import co.evmetec.sdk.network.v1.AcademiesListV1;
import co.evmetec.sdk.network.v1.AcademyInfo;
import co.evmetec.sdk.network.v1.responses.AcademiesResponseBodyV1;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RavkavRepository;
import co.evmetec.sdk.ui.common.HOCrashManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcademySelectionFragment extends Fragment {

    private static final String LOG_TAG = "HoAcademySelectionFrg";
    private static final String KEY_SELECTED_ACADEMY = "selectedAcademy";
    /**
     * Holds the views of the current layout and is replaced on each onCreateView.
     */
    private AcademySelectionViews views;
    /**
     * Starts as the array from the arguments bundle and is replaced by the server list on a
     * successful response. The adapter is built from whatever array is here when setupAcademyList
     * runs.
     */
    private AcademyInfo [] academies;

    /**
     * Set when an entry is tapped and written to the saved state bundle under
     * KEY_SELECTED_ACADEMY.
     */
    private AcademyInfo selectedAcademy;
    private AcademyAdapter academyAdapter;

    /**
     * Builds a new adapter each time a list arrives, so it must run after views is set. Text
     * already in the search field is applied again as a filter, so the list matches the query even
     * when results arrive after the user started typing.
     */
    private void setupAcademyList() {

        AcademyAdapter.AcademyClickListener l = new AcademyAdapter.AcademyClickListener() {
            @Override
            public void onAcademyClicked(AcademyInfo school) {
                final String sName = school.name;
                SdkLog.debug(LOG_TAG, "academy clicked: " + sName);
                selectedAcademy = school;

                // Focus moves from the search field to focusThief before the keyboard is hidden,
                // so hideKeyboard reads that view as the current focus.
                views.searchField.clearFocus();
                views.focusThief.requestFocus();
                // The academy is both posted and saved as the default before the fragment is
                // popped off the back stack.
                getStore().postAcademy(school);
                getStore().saveDefaultAcademy(school);
                hideKeyboard();
                getFragmentManager().popBackStack();
            }
        };
        academyAdapter = new AcademyAdapter(academies, l);
        views.academiesList.setAdapter(academyAdapter);
        if (views.searchField.getText().length() > 0) {
            academyAdapter.getFilter().filter(views.searchField.getText());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The serialized array is cast back to AcademyInfo[]; the list uses this value until a
        // response replaces it.
        academies = (AcademyInfo[]) args.getSerializable("academies");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rk_select_academy, container, false);
        views = new AcademySelectionViews(v);
        String title = getText(R.string.rk_student_renewal).toString();
        getActivity().setTitle(title);
        // Cancels a request left over from an earlier view of this fragment, so only one callback
        // can build the adapter.
        if (academiesCall != null) {
            academiesCall.cancel();
        }
        academiesCall = SdkManager.getInstance().getLegacyClient().mainApi.getAcademies();
        academiesCall.enqueue(new Callback<AcademiesResponseBodyV1>() {
            private void logRequestFailure() {
                SdkLog.verbose(LOG_TAG, "onRequestFailure");
            }
            @Override
            public void onFailure(Call<AcademiesResponseBodyV1> call, Throwable t) {
                logRequestFailure();
            }

            @Override
            public void onResponse(Call<AcademiesResponseBodyV1> call, Response<AcademiesResponseBodyV1> response) {
                if (response.isSuccessful()) {
                    SdkLog.verbose(LOG_TAG, "onRequestSuccess");
                    // Status code 1 ends the host activity. getActivity is checked because the
                    // fragment may already be detached when the response arrives.
                    if (response.body().status.code == 1) {

                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        return;
                    }
                    // Any other non-zero code is ignored, and the list stays as it was.
                    if (response.body().status.code != 0) {

                        return;
                    }
                    AcademiesListV1 payload = response.body().data;
                    // toArray with a zero-length array allocates a new array of the right size.
                    academies = payload.academies.toArray(new AcademyInfo[0]);
                    setupAcademyList();
                } else {
                    logRequestFailure();
                }
            }
        });

        views.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering needs the adapter, which exists only after a successful response. Text
                // typed earlier is applied when it is created.
                if (academyAdapter != null) {
                    academyAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A cancelled Retrofit call reports to onFailure, which only logs, so no adapter is built
        // after the view is gone.
        if (academiesCall != null) {
            academiesCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        SdkLog.verbose(LOG_TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a tapped academy is saved; with no selection the bundle gets no entry.
        if (selectedAcademy != null) {
            SdkLog.debug(LOG_TAG, "saving selected academy to bundle: " + selectedAcademy.name);
            outState.putSerializable(KEY_SELECTED_ACADEMY, selectedAcademy);
        }

    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    private RavkavRepository getStore() {
        return getRepository().getPredefinedRepo();
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static AcademySelectionFragment newInstance() {
        Bundle args = new Bundle();
        AcademySelectionFragment fragment = new AcademySelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any exception from the lookup or the input manager, such as getActivity returning null on a
     * detached fragment, is printed and reported to the crash manager instead of being thrown.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View f = getActivity().getCurrentFocus();
            if (f != null) {
                m.hideSoftInputFromWindow(f.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HOCrashManager.getInstance().logException(e);
        }
    }

    /**
     * Looks up the three views once for each inflated layout.
     */
    private static class AcademySelectionViews {
        private final ListView academiesList;
        private final EditText searchField;
        private final View focusThief;

        AcademySelectionViews(View rootView) {
            this.academiesList = rootView.findViewById(R.id.academies_list);
            this.searchField = rootView.findViewById(R.id.quick_search);
            this.focusThief = rootView.findViewById(R.id.focus_thief);
        }

    }

    private Call<AcademiesResponseBodyV1> academiesCall;

}
