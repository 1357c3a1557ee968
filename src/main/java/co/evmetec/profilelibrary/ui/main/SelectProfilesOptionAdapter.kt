/*
 * Shows profile groups as rows with radio buttons and lets exactly one be chosen at a time.
 * Tapping either the radio or its row wrapper records selectedGroup and moves the check from the
 * last checked button to the tapped one. Binding restores the checked state from selectedGroup, so
 * recycled rows stay consistent. addData and clear replace the list and redraw all rows.
 */
package co.evmetec.profilelibrary.ui.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.evmetec.profilelibrary.databinding.ProfileLibItemSelectProfileBinding
import co.evmetec.profilelibrary.network.ProfilesResponse.ResponseGroupRequirements
import com.google.android.material.radiobutton.MaterialRadioButton

class SelectProfilesOptionAdapter : RecyclerView.Adapter<SelectProfilesOptionAdapter.ViewHolder>() {
    private var items: List<ResponseGroupRequirements>? = null
    /**
     * Holds the one button currently shown as checked, so that selecting another row can uncheck
     * it without rebinding.
     */
    private var lastCheckedRB: MaterialRadioButton? = null
    /**
     * Changed only through onCheckedChangeListener. It survives addData and clear, and stays
     * checked only while an equal item is present.
     */
    var selectedGroup: ResponseGroupRequirements? = null
        private set

    class ViewHolder(val binding: ProfileLibItemSelectProfileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemBinding = ProfileLibItemSelectProfileBinding
            .inflate( LayoutInflater.from(parent.context),parent, false)
        return ViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items?.get(position)?.let { item ->
            holder.binding.selectProfileName.text = item.title
            // Equality decides selection, so a data-class group with the same values counts as
            // selected even if it is a different instance.
            val isSelected = item == selectedGroup
            holder.binding.selectProfileRadio.isChecked = isSelected
            if (isSelected) lastCheckedRB = holder.binding.selectProfileRadio

            // Both the radio and the whole row route to the same handler, so a tap anywhere on the
            // row selects it.
            holder.binding.selectProfileRadio.setOnClickListener {
                onCheckedChangeListener(item, holder.binding.selectProfileRadio)
            }

            holder.binding.selectProfileWrapper.setOnClickListener {
                onCheckedChangeListener(item, holder.binding.selectProfileRadio)
            }

            AccessibilityHelper.setContentDescription(holder.binding.selectProfileRadio, item.title)
        }
    }

    /**
     * The order matters: the previous button is unchecked before the new one is checked, so that
     * when both are the same button it ends up checked.
     */
    private fun onCheckedChangeListener(group: ResponseGroupRequirements, radio: MaterialRadioButton) {
        selectedGroup = group
        lastCheckedRB?.apply { isChecked = false }
        radio.isChecked = true
        lastCheckedRB = radio
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun addData(profiles: List<ResponseGroupRequirements>) {
        items = profiles
        notifyDataSetChanged()
    }

    fun clear() {
        items = null
        notifyDataSetChanged()
    }
}
