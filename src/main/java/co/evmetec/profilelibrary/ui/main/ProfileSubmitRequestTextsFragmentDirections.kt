/*
 * Builds the navigation actions that leave the submit-request screen, so callers never pass raw
 * action ids. Two targets take no arguments and use ActionOnlyNavDirections; the text-list target
 * carries the field name in a Bundle.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.evmetec.profilelibrary.R

class ProfileSubmitRequestTextsFragmentDirections private constructor() {
  private data class ActionProfileSubmitRequestFragmentToProfileSubmitRequestTextListFragment(val
      fieldName: String) : NavDirections {
    override val actionId: Int =
        R.id.action_ProfileSubmitRequestFragment_to_profileSubmitRequestTextListFragment

    /**
     * A fresh Bundle is built on each read, holding "fieldName" under the key the destination
     * reads it back from.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("fieldName", this.fieldName)
        return result
      }
  }

  companion object {
    fun actionProfileSubmitRequestFragmentToProfileSubmitRequestFragment2():
        NavDirections = ActionOnlyNavDirections(R.id.action_ProfileSubmitRequestFragment_to_ProfileSubmitRequestFragment2)

    fun actionProfileSubmitRequestFragmentToProfileSubmitRequestTextListFragment(fieldName: String):
        NavDirections =
        ActionProfileSubmitRequestFragmentToProfileSubmitRequestTextListFragment(fieldName)

    fun actionToProfileRequestApprovedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action__to_profileRequestApprovedFragment)
  }
}
