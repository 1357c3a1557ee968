/*
 * Selection state is selectedItem plus lastCheckedRB: binding re-checks the selected profile's
 * radio, a tap goes through onChecked, and updateProfileList resets both and redraws.
 */
package co.evmetec.profilelibrary.ui.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.evmetec.profilelibrary.databinding.ProfileLibItemSelectProfileBinding
import co.evmetec.profilelibrary.network.ProfilesResponse.Profile
import com.google.android.material.radiobutton.MaterialRadioButton

/**
 * Single-choice list of the profiles that can be requested, one radio checked at a time.
 */
class SelectProfileAdapter : RecyclerView.Adapter<SelectProfileAdapter.ViewHolder>() {
    /**
     * Null until updateProfileList; the list then has no rows.
     */
    private var items: List<Profile>? = null
    /**
     * Kept so a new tap can uncheck the previous radio without rebinding the list.
     */
    private var lastCheckedRB: MaterialRadioButton? = null
    var selectedItem: Profile? = null
        private set

    class ViewHolder(val binding: ProfileLibItemSelectProfileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ProfileLibItemSelectProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        holder.binding.selectProfileName.text = item.name
        // Set both ways on every bind because holders are reused; profiles are compared with
        // equals.
        holder.binding.selectProfileRadio.isChecked = item == selectedItem
        if (item == selectedItem) lastCheckedRB = holder.binding.selectProfileRadio
        holder.binding.selectProfileRadio.setOnClickListener { onChecked(item, holder.binding.selectProfileRadio) }
        // The whole row selects too, so tapping the name checks the radio.
        holder.binding.selectProfileWrapper.setOnClickListener { onChecked(item, holder.binding.selectProfileRadio) }
        AccessibilityHelper.setContentDescription(holder.binding.selectProfileRadio, item.name)
    }

    private fun onChecked(profile: Profile, radio: MaterialRadioButton) {
        selectedItem = profile
        // The old radio goes off before the new one goes on, so tapping the checked radio again
        // leaves it checked.
        lastCheckedRB?.apply { isChecked = false }
        radio.isChecked = true
        lastCheckedRB = radio
    }

    override fun getItemCount(): Int = items?.size ?: 0

    fun updateProfileList(profiles: List<Profile>?) {
        items = profiles
        // A new list drops the old choice until the next tap.
        selectedItem = null
        lastCheckedRB = null
        notifyDataSetChanged()
    }
}
