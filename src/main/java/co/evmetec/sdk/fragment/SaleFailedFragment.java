/*
 * Shows a sale failure screen whose finish button closes the hosting activity.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;

public class SaleFailedFragment extends Fragment {

    public static SaleFailedFragment newInstance() {
        Bundle args = new Bundle();
        SaleFailedFragment fragment = new SaleFailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.rksdk_additional_items_sale_failed, container, false);

        // getActivity is used without a null check, which holds because clicks arrive only while
        // the view is attached.
        view.findViewById(R.id.action_finish).setOnClickListener(v -> closeScreen());
        return view;
    }

    private void closeScreen() {
        getActivity().finish();
    }

}
