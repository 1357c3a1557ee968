/*
 * Shows the charge-failure screen. Its only exits close the whole host activity: the finish button
 * does it, and so does the back press hook, which finishes the activity before reporting the press
 * as handled. Once the view exists, the action bar's home and up affordances are switched off, so
 * no route back into earlier charge steps is offered.
 */
package co.evmetec.sdk.fragment.rp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SkipBackPress;

public class RpChargeFailedFragment extends Fragment implements SkipBackPress {

    public static RpChargeFailedFragment newInstance() {
        Bundle args = new Bundle();
        RpChargeFailedFragment fragment = new RpChargeFailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returning true reports the press as handled after the activity has been finished. The null
     * check skips the finish when the fragment is no longer attached to an activity.
     */
    @Override
    public boolean isSkipBackPress() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_failed, container, false);
        View finishAction = view.findViewById(R.id.action_finish);
        finishAction.setOnClickListener(v -> finishActivity());
        return view;
    }

    /**
     * Both action bar flags are cleared so that the finish button and back press remain the only
     * ways off this screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
