/*
 * Provides the navigation actions out of the discount eligibility screen: one that carries no
 * arguments, and one that opens a web view with a link and a title.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import co.evmetec.profilelibrary.R

class DiscountEligibilityFragmentDirections private constructor() {
  private data class ActionDiscountEligibilityFragmentToWebViewFragment(
    val link: String,
    val title: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_DiscountEligibilityFragment_to_webViewFragment

    /**
     * A new Bundle is built on each read. The keys "link" and "title" must match the argument
     * names declared for the destination in the navigation graph.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("link", this.link)
        result.putString("title", this.title)
        return result
      }
  }

  companion object {
    fun actionDiscountEligibilityFragmentToProfileSubmitRequestFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_DiscountEligibilityFragment_to_ProfileSubmitRequestFragment)

    fun actionDiscountEligibilityFragmentToWebViewFragment(link: String, title: String): NavDirections =
        ActionDiscountEligibilityFragmentToWebViewFragment(link, title)
  }
}
