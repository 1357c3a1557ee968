/*
 * Loads the user's profiles through the shared repository, shows the card's existing profiles, and
 * lets the user pick a profile to request. onViewCreated binds the views and starts a coroutine
 * that fetches profiles. On success it fills both adapters, then either jumps straight to a preset
 * profile or enables the submit button. Every choice of profile goes through selectProfile. It
 * either starts the request and navigates to the submit screen, or, when the profile has group
 * requirements, first opens a second popup to pick a group. Each popup is stored in popupWindow
 * and shown over popupContainer, which is visible only while a popup is up.
 */
package co.evmetec.profilelibrary.ui.main

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import co.evmetec.profilelibrary.Log
import co.evmetec.profilelibrary.PLDataRepository
import co.evmetec.profilelibrary.ProfileSDK
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.WebUrls
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentDiscountEligibilityBinding
import co.evmetec.profilelibrary.databinding.ProfileLibPopuoWindowSelectProfileBinding
import co.evmetec.profilelibrary.databinding.ProfileLibPopupWindowsSelectProfileGroupBinding
import co.evmetec.profilelibrary.network.ProfilesResponse
import kotlinx.coroutines.launch

class DiscountEligibilityFragment : Fragment(R.layout.profile_lib_fragment_discount_eligibility) {

    /**
     * Read from ProfileSDK on every access, so it can be null; all uses are null-safe, and a null
     * repository makes the loading coroutine stop early.
     */
    private val repository: PLDataRepository? get() = ProfileSDK.plDataRepository

    private val logTag = "DiscountEligibility"

    /**
     * Set in onViewCreated and cleared in onDestroyView; all access goes through ?. so callbacks
     * that run after the view is gone do nothing.
     */
    private var fragmentBinding: ProfileLibFragmentDiscountEligibilityBinding? = null

    /**
     * Feeds the profile-picker popup with requestable profiles; its selectedItem is read when
     * Continue is tapped.
     */
    private var selectAdapter: SelectProfileAdapter? = null
    /**
     * Shows the card's current profiles in the main recycler.
     */
    private var ravkavProfilesAdapter: CardProfilesAdapter? = null
    /**
     * Holds whichever popup was shown last, the profile picker or the group picker, so
     * onDestroyView can dismiss it.
     */
    var popupWindow: PopupWindow? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding = ProfileLibFragmentDiscountEligibilityBinding.bind(view)
        selectAdapter = SelectProfileAdapter()
        ravkavProfilesAdapter = CardProfilesAdapter()
        // The elvis returns from onViewCreated if the binding is null, skipping all later setup.
        AccessibilityHelper.setButtonTrait(fragmentBinding?.submitRequestWrapper ?: return)
        fragmentBinding?.submitRequestWrapper?.setOnClickListener {
            showPopupWindow()
        }
        // Submit stays unclickable until loading succeeds; the coroutine below enables it.
        fragmentBinding?.submitRequestWrapper?.isClickable = false

        AccessibilityHelper.setButtonTrait(fragmentBinding?.whoIsEligibleWrapper ?: return)
        fragmentBinding?.whoIsEligibleWrapper?.setOnClickListener { openWhoIsEligibleFromDiscountEligibilty() }

        fragmentBinding?.profilesRecycler?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        fragmentBinding?.profilesRecycler?.adapter = ravkavProfilesAdapter

        // Runs in the fragment's lifecycle scope, so it is cancelled when the fragment is
        // destroyed; the progress indicator is hidden on every exit path.
        lifecycleScope.launch {
            fragmentBinding?.discountEligibilityProgress?.visibility = View.VISIBLE
            // Without a card environment, loading stops with submit still disabled.
            val env = repository?.cardDesc?.environment ?: run {
                fragmentBinding?.discountEligibilityProgress?.visibility = View.GONE
                return@launch
            }
            val profilesResponse = repository?.fetchProfiles()
            if (profilesResponse != null) {
                Log.d(logTag, "fetchProfiles:response $profilesResponse")
                if (profilesResponse.isSuccess) {
                    // Runs before the adapters read getRequestableProfiles and ravkavProfiles
                    // below.
                    repository?.fetchProfilesForCardNumber()
                    selectAdapter?.updateProfileList(repository?.getRequestableProfiles())
                    fragmentBinding?.discountEligibilityProgress?.visibility = View.GONE
                    ravkavProfilesAdapter?.setRavkavProfilesProfiles(requireContext(), env, repository?.ravkavProfiles)
                    // The skip-to profile is used once and cleared before matching. It matches on
                    // the externalId string, so a value of 12 selects the profile whose externalId
                    // is "12". On a match, selectProfile runs and submit stays unclickable; with
                    // no match, submit is enabled as usual.
                    val skipToProfile = repository?.skipToProfile
                    if (skipToProfile != null) {
                        repository?.skipToProfile = null
                        val selectedProfile = repository?.profiles?.find { p -> p.externalId == skipToProfile.toString() }
                        if (selectedProfile != null) {
                            selectProfile(selectedProfile)
                        } else {
                            fragmentBinding?.submitRequestWrapper?.isClickable = true
                        }
                    } else {
                        fragmentBinding?.submitRequestWrapper?.isClickable = true
                    }
                } else {
                    // A non-auth failure shows a non-cancelable server error dialog with submit
                    // disabled; an auth error or a null response only hides the progress
                    // indicator.
                    if (!profilesResponse.isAuthError) {
                        fragmentBinding?.discountEligibilityProgress?.visibility = View.GONE
                        fragmentBinding?.submitRequestWrapper?.isClickable = false
                        Alerts.showServerErrorAlertDialog(
                            requireActivity(),
                            profilesResponse.title,
                            profilesResponse.message,
                            cancelable = false
                        )
                    } else {
                        fragmentBinding?.discountEligibilityProgress?.visibility = View.GONE
                    }
                }
            } else {
                fragmentBinding?.discountEligibilityProgress?.visibility = View.GONE
            }
        }
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing while the binding is still set lets the dismiss listener hide popupContainer
        // before the binding is cleared.
        popupWindow?.dismiss()
        popupWindow = null
        fragmentBinding = null
    }

    /**
     * Opens the web view with the who-is-eligible URL and the button's text as its title.
     */
    private fun openWhoIsEligibleFromDiscountEligibilty() {
        findNavController().navigate(
            DiscountEligibilityFragmentDirections.actionDiscountEligibilityFragmentToWebViewFragment(
                WebUrls.whoIsEligibleUrl,
                (getString(R.string.whos_entitled_for_discount_button))
            )
        )
    }

    private fun showPopupWindow() {

        // Returns without showing anything unless the activity is at least RESUMED.
        if (!requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupViewBinding = ProfileLibPopuoWindowSelectProfileBinding.inflate(inflater, null, false)
        // Full-screen popup; being focusable, it receives key and touch input ahead of the screen
        // below.
        val selectProfilePopupWindow = PopupWindow(popupViewBinding.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        popupWindow = selectProfilePopupWindow

        popupWindow?.run {
            isFocusable = true
            elevation = 5.0f
            popupViewBinding.selectProfileRecycler.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            popupViewBinding.selectProfileRecycler.adapter = selectAdapter

            AccessibilityHelper.setButtonTrait(popupViewBinding.selectProfileCancel)
            popupViewBinding.selectProfileCancel.setOnClickListener {
                dismiss()
            }

            AccessibilityHelper.setButtonTrait(popupViewBinding.selectProfileContinue)
            popupViewBinding.selectProfileContinue.setOnClickListener {
               // Inside run, this is the popup window itself.
               selectProfilePopupContinueClicked(this)
            }

            // Pairs with making popupContainer visible just before showing, so the container is
            // visible only while the popup is open.
            setOnDismissListener {
                fragmentBinding?.popupContainer?.visibility = View.GONE
            }

            fragmentBinding?.popupContainer?.visibility = View.VISIBLE
            showAtLocation(fragmentBinding?.popupContainer, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * The popup is closed first; if nothing was selected, nothing else happens.
     */
    private fun selectProfilePopupContinueClicked(selectProfilePopupWindow: PopupWindow) {
        selectProfilePopupWindow.dismiss()
        val selectedProfile = selectAdapter?.selectedItem
        if (selectedProfile != null) {
            selectProfile(selectedProfile)
        }
    }

    private fun selectProfile(selectedProfile: ProfilesResponse.Profile) {
        // A null or empty requirements list starts the request at once; otherwise the user must
        // pick a group first.
        if (selectedProfile.groupsRequirements.isNullOrEmpty()) {
            repository?.initProfileRequest(selectedProfile)
            goFromDiscountEligibilityToSubmitRequestFragment()
        } else {
            showPopupWindowYouth(selectedProfile)
        }
    }

    private fun goFromDiscountEligibilityToSubmitRequestFragment() {
        findNavController().navigate(
            DiscountEligibilityFragmentDirections.actionDiscountEligibilityFragmentToProfileSubmitRequestFragment()
        )
    }

    private fun showPopupWindowYouth(selectedProfile: ProfilesResponse.Profile) {
        // Skips the popup when the activity is finishing.
        if (requireActivity().isFinishing) return
        val inflater =
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupViewBinding = ProfileLibPopupWindowsSelectProfileGroupBinding.inflate(inflater, null, false)
        // Height wraps its content, and isOutsideTouchable lets a tap outside close it; this
        // instance replaces any earlier one in the popupWindow field.
        val popupWindow = PopupWindow(popupViewBinding.root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        this.popupWindow = popupWindow

        popupWindow.run {

            isOutsideTouchable = true
            isFocusable = true

            popupViewBinding.groupRequirementsRecycler.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = SelectProfilesOptionAdapter()
            popupViewBinding.groupRequirementsRecycler.adapter = adapter
            val groupRequirements = selectedProfile.groupsRequirements
            if (groupRequirements != null) {
                val list = Array<String?>(groupRequirements.size) { null }
                for (i in groupRequirements.indices) {
                    list[i] = groupRequirements[i].title
                }
                // The adapter lists the requirement groups and tracks which one the user selects.
                adapter.addData(groupRequirements)

                popupViewBinding.groupRequirementsCancel.setOnClickListener {
                    popupWindow.dismiss()
                }
                AccessibilityHelper.setButtonTrait(popupViewBinding.groupRequirementsContinue)
                // Continue always closes the popup; the request starts and navigation happens only
                // if a group was selected.
                popupViewBinding.groupRequirementsContinue.setOnClickListener {
                    popupWindow.dismiss()
                    if (adapter.selectedGroup != null) {
                        repository?.initProfileRequest(selectedProfile, adapter.selectedGroup)
                        goFromDiscountEligibilityToSubmitRequestFragment()
                    }
                }

                setOnDismissListener {
                    fragmentBinding?.popupContainer?.visibility = View.GONE
                }

                // The container is shown just before the popup and hidden again by the dismiss
                // listener.
                fragmentBinding?.popupContainer?.visibility = View.VISIBLE
                showAtLocation(fragmentBinding?.popupContainer, Gravity.CENTER, 0, 0)
            }
        }
    }

}
