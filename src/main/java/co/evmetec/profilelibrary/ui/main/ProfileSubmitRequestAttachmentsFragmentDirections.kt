/*
 * Gives the attachments submission screen its navigation actions to the confirmed, approved and
 * capture destinations. Each one is argument-free directions built from an action id. The private
 * constructor leaves the companion functions as the only way in.
 */
package co.evmetec.profilelibrary.ui.main

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.evmetec.profilelibrary.R

class ProfileSubmitRequestAttachmentsFragmentDirections private constructor() {
  companion object {
    fun actionProfileSubmitRequestFragment2ToProfileRequestConfirmedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_ProfileSubmitRequestFragment2_to_ProfileRequestConfirmedFragment)

    fun actionProfileSubmitRequestFragment2ToProfileRequestApprovedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_ProfileSubmitRequestFragment2_to_profileRequestApprovedFragment)

    fun actionToCaptureFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_captureFragment)
  }
}
