/*
 * Dialog button listener, used by the cash contract screen for its write-service failure alert,
 * that just dismisses the clicked dialog.
 */
package co.evmetec.sdk.fragment;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final ContractDetailsCashFragment fragment;

    DismissOnClickListener(ContractDetailsCashFragment owner) {
        fragment = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
