/*
 * Shows a list of passenger profiles in a RecyclerView, built from two sources merged into one
 * list of MyRavkavProfileD items. setRavkavProfilesProfiles collects up to two profiles stored in
 * the card's environment, then the profiles from the network response, and replaces the whole
 * list. ViewHolder.bind turns each item's status into an icon and an optional details line.
 * Entries that cannot be named or given a known status are dropped while the list is built, so
 * only complete items are held.
 */
package co.evmetec.profilelibrary.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import co.evmetec.profilelibrary.MyRavkavProfileD
import co.evmetec.profilelibrary.PLDate
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibItemCardProfileBinding
import co.evmetec.profilelibrary.network.EvmeTecCardDesc
import co.evmetec.profilelibrary.network.RavkavProfilesResponse
import java.util.Calendar

internal class CardProfilesAdapter : RecyclerView.Adapter<CardProfilesAdapter.ViewHolder>() {

    /**
     * Null until the first call to setRavkavProfilesProfiles; until then getItemCount reports 0.
     */
    private var myRavkavProfiles: List<MyRavkavProfileD>? = null

    class ViewHolder(val binding: ProfileLibItemCardProfileBinding) : RecyclerView.ViewHolder(binding.root) {

        var myRavkavProfiles: MyRavkavProfileD? = null

        fun bind(myRavkavProfiles: MyRavkavProfileD) {
            val context = binding.root.context
            this.myRavkavProfiles = myRavkavProfiles

            binding.profileName.text = myRavkavProfiles.name

            binding.detailsTitle.visibility = View.GONE

            // Every branch sets the details line's visibility and the icon again, so a recycled
            // holder does not keep the previous item's state.
            when (myRavkavProfiles.status) {
                MyRavkavProfileD.Status.APPROVED -> {
                    myRavkavProfiles.localFormattedDateOnly?.let { date ->
                        binding.detailsTitle.text =
                            context.resources.getString(R.string.profile_approved_exp_date_android, date)
                    }

                    // With no expiry date the text update above is skipped and the line is hidden,
                    // so text left over from a recycled view is never shown.
                    binding.detailsTitle.visibility =
                        if (myRavkavProfiles.localFormattedDateOnly != null) View.VISIBLE else View.GONE

                    binding.profileIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.profile_lib_ic_request_approved,
                            null
                        )
                    )
                }
                MyRavkavProfileD.Status.REJECTED,
                MyRavkavProfileD.Status.Expired -> {
                    binding.detailsTitle.visibility = View.VISIBLE
                    // Rejected and expired profiles are shown the same way.
                    binding.detailsTitle.text = context.resources.getString(R.string.ravpass_profile_rejected)

                    binding.profileIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.profile_lib_ic_request_denied,
                            null
                        )
                    )
                }
                else -> {
                    // Reached by PENDING, and it shows the server's statusDescription as given.
                    // Card-derived items never land here because they are only APPROVED or
                    // Expired, so their empty description is never displayed.
                    binding.detailsTitle.visibility = View.VISIBLE

                    binding.detailsTitle.text = myRavkavProfiles.statusDescription

                    binding.profileIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.profile_lib_ic_request_pending,
                            null
                        )
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ProfileLibItemCardProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = myRavkavProfiles?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        myRavkavProfiles?.let { profile ->
            profile[position]?.let {
                holder.bind(it)
            }
        }
    }

    /**
     * The result holds card profile1, then card profile2, then network profiles in response order.
     * A card profile is kept only if its date parses to after 1 January 1997 and ProfileNameHelper
     * finds a name for its code. A null ravkavProfiles adds nothing, and any earlier list is
     * replaced rather than appended to.
     */
    fun setRavkavProfilesProfiles(context: Context, environment: EvmeTecCardDesc.Environment, ravkavProfiles: RavkavProfilesResponse.Data?) {
        val myRavkavProfiles: MutableList<MyRavkavProfileD> = mutableListOf()

        environment.profile1?.takeIf { isDateAfter1997(it) }?.let {
            myRavkavProfileFromCardDescProfile(context, it)
        }?.let(myRavkavProfiles::add)

        environment.profile2?.takeIf { isDateAfter1997(it) }?.let {
            myRavkavProfileFromCardDescProfile(context, it)
        }?.let(myRavkavProfiles::add)


        ravkavProfiles?.profiles?.mapNotNull { p ->
            val result = myRavkavProfileDFrom(p)
            result
        }?.let(myRavkavProfiles::addAll)

        this.myRavkavProfiles = myRavkavProfiles

        notifyDataSetChanged()
    }

    /**
     * Returns null, which drops the entry, when the name is missing, the status name is not one of
     * the four known values, or the description is missing. validUntil is optional and only fills
     * the formatted date.
     */
    private fun myRavkavProfileDFrom(ravkavProfile: RavkavProfilesResponse.Profile): MyRavkavProfileD? {
        val name = ravkavProfile.name ?: run { return null }

        myRavkavProfileStatus(ravkavProfile.status?.name)?.let { status ->
            ravkavProfile.status?.description?.let { statusDescription ->
                return MyRavkavProfileD(
                    name = name,
                    status = status,
                    statusDescription = statusDescription,
                    localFormattedDateOnly = ravkavProfile.validUntil?.let { PLDate.localFormattedDateOnlyFromNetworkDate(it) }
                )
            }
        }

        return null
    }

    /**
     * Matching is exact and case-sensitive: "approved" maps to APPROVED, but "Approved", any
     * unknown value or null gives null.
     */
    private fun myRavkavProfileStatus(remoteStatus: String?): MyRavkavProfileD.Status? {
        return when (remoteStatus) {
            "pending" -> MyRavkavProfileD.Status.PENDING
            "approved" -> MyRavkavProfileD.Status.APPROVED
            "rejected" -> MyRavkavProfileD.Status.REJECTED
            "expired" -> MyRavkavProfileD.Status.Expired
            else -> null
        }
    }

    /**
     * The cutoff is midnight of 1 January 1997 in the default time zone. An unparsable date
     * returns false, so that card profile is skipped.
     */
    private fun isDateAfter1997(cardDescProfile: EvmeTecCardDesc.Profile): Boolean {
        val date = PLDate.dateOnlyToDate(cardDescProfile.dateOnly) ?: return false

        val calendar = Calendar.getInstance()
        calendar.set(1997, 0, 1, 0, 0, 0)

        return date.after(calendar.time)
    }

    /**
     * True when the parsed date is at or after the current instant. An unparsable date counts as
     * not valid, so the profile shows as Expired rather than being dropped.
     */
    private fun isDateValid(cardDescProfile: EvmeTecCardDesc.Profile): Boolean {
        val date = PLDate.dateOnlyToDate(cardDescProfile.dateOnly) ?: return false

        val dateNow = Calendar.getInstance().time

        return !date.before(dateNow)
    }

    /**
     * The name comes from the string resource for the profile's code, the status from isDateValid,
     * and the shown date is formatted from the same dateOnly value. Returns null when no name
     * resource exists.
     */
    private fun myRavkavProfileFromCardDescProfile(
        context: Context, cardDescProfile: EvmeTecCardDesc.Profile
    ): MyRavkavProfileD? {
        ProfileNameHelper.getProfileName(context, cardDescProfile.code)?.let { name ->
            return MyRavkavProfileD(
                name = name,
                status = if (isDateValid(cardDescProfile)) MyRavkavProfileD.Status.APPROVED else MyRavkavProfileD.Status.Expired,
                statusDescription = "",
                localFormattedDateOnly = PLDate.localFormattedDateOnlyFromNetworkDate(cardDescProfile.dateOnly)
            )
        }

        return null
    }
}
