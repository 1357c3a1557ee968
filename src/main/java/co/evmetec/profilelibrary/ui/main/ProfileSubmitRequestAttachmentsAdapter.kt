/*
 * Lists required attachments, one row per requirement, showing each as added or missing and
 * passing taps to callbacks the owner sets. setData installs the requirement list and seeds the
 * added set from existing data. updateDocAdded and the delete button then change that set, and
 * continuePressed turns missing rows to the error colour. setData, updateDocAdded and
 * continuePressed rebind every row, while a delete updates only its own row's views. Holders
 * attach their listeners once and read the requirement last bound to them, so clicks act on the
 * current row after recycling.
 */
package co.evmetec.profilelibrary.ui.main

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibItemAttachmentBinding
import co.evmetec.profilelibrary.network.ProfilesResponse

@SuppressLint("NotifyDataSetChanged")
class ProfileSubmitRequestAttachmentsAdapter :
    RecyclerView.Adapter<ProfileSubmitRequestAttachmentsAdapter.DocViewHolder>() {

    /**
     * Stays null until setData is called; getItemCount then reports 0.
     */
    private var items: List<ProfilesResponse.ResponseRequirements>? = null
    /**
     * Keys are requirement fieldNames with a document present. Only true is ever stored and a
     * delete removes the key, so a missing key means the document is missing.
     */
    private var docsAdded: MutableMap<String, Boolean>? = null
    /**
     * Once true, missing rows use the error colour; within this class only continuePressed sets
     * it.
     */
    private var continueClicked = false
    /**
     * Does not block taps itself; it is passed as the first argument of onAddDoc, leaving the
     * decision to the callback.
     */
    private var isClickable = true

    /**
     * Receives isClickable, fieldName and description when a row is tapped.
     */
    var onAddDoc: ((Boolean, String, String) -> Unit)? = null
    /**
     * Receives the fieldName after its delete button removes the document.
     */
    var onDocRemoved: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocViewHolder {
        val binding = ProfileLibItemAttachmentBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return DocViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DocViewHolder, position: Int) {
        // getItemCount reads the same list, so position stays within its size.
        items?.get(position)?.let { holder.bind(it, position) }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Replaces docsAdded with a new map, so marks from earlier updateDocAdded calls are dropped.
     * An entry counts as added only if its value is non-null and its key matches some
     * requirement's fieldName. For example, with requirements passport and visa and data
     * {passport: a, visa: null, other: b}, only passport is marked.
     */
    fun setData(
        docs: List<ProfilesResponse.ResponseRequirements>?,
        allDataList: Map<String, Any?>?
    ) {
        this.items = docs
        this.docsAdded = mutableMapOf()

        allDataList?.filter { it.value != null }
            ?.filter { item ->
                this.items?.any { it.fieldName == item.key } == true
            }?.forEach {
                docsAdded?.put(it.key, true)
            }

        notifyDataSetChanged()
    }

    fun updateDocAdded(fieldName: String) {
        // Marks fieldName even if no requirement has it; such a key changes no row.
        docsAdded?.put(fieldName, true)
        notifyDataSetChanged()
    }

    fun toggleClickableItems(clickable: Boolean) {
        isClickable = clickable
    }

    fun continuePressed() {
        continueClicked = true
        notifyDataSetChanged()
    }

    inner class DocViewHolder(val binding: ProfileLibItemAttachmentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // Requirement currently bound to this holder; read by the click listeners.
        var requirements: ProfilesResponse.ResponseRequirements? = null

        /**
         * Listeners are set once per holder and read requirements at click time instead of
         * capturing an item.
         */
        init {
            itemView.setOnClickListener {
                requirements?.let { item ->
                    item.fieldName ?: return@setOnClickListener
                    item.description ?: return@setOnClickListener

                    onAddDoc?.invoke(
                        isClickable,
                        item.fieldName!!,
                        item.description!!
                    )
                }
            }

            // Changes only this row's views, without notifying the adapter. The title colour
            // follows the same continueClicked rule as the missing branch of bind.
            binding.deleteDoc.setOnClickListener {
                requirements?.let { item ->
                    item.fieldName ?: return@setOnClickListener
                    docsAdded?.remove(item.fieldName)
                    binding.docTitle.setTextColor(
                        ResourcesCompat.getColor(
                            itemView.context.resources,
                            if (continueClicked) R.color.profile_lib_docs_upload_error_color
                            else R.color.profile_lib_text_color_primary, null
                        )
                    )
                    onDocRemoved?.invoke(item.fieldName!!)
                    binding.deleteDoc.isVisible = false
                    binding.root.context.let { context ->
                        binding.docIcon.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                context.resources,
                                R.drawable.profile_lib_ic_add, context.theme
                            )
                        )
                    }
                }
            }
        }

        fun bind(req: ProfilesResponse.ResponseRequirements, position: Int) {
            binding.root.context.let { context ->
                requirements = req
                binding.docTitle.text = req.description
                // A null fieldName or an absent key falls to the missing branch, because only a
                // stored true shows the added state.
                if (docsAdded?.get(req.fieldName) == true) {
                    binding.deleteDoc.isVisible = true
                    binding.docIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.profile_lib_ic_request_approved,
                            context.theme
                        )
                    )
                    binding.docTitle.setTextColor(
                        ResourcesCompat.getColor(
                            itemView.context.resources,
                            R.color.profile_lib_text_color_primary, null
                        )
                    )
                    // Add reading item content_description
                    binding.docTitle.contentDescription =
                        req.description + context.getString(R.string.ravpass_upload_success)
                } else {
                    binding.deleteDoc.isVisible = false
                    binding.docIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.profile_lib_ic_add,
                            context.theme
                        )
                    )
                    // Before Continue is pressed, missing documents use the primary text colour.
                    if (continueClicked) {
                        binding.docTitle.setTextColor(
                            ResourcesCompat.getColor(
                                itemView.context.resources,
                                R.color.profile_lib_docs_upload_error_color,
                                null
                            )
                        )
                    } else {
                        binding.docTitle.setTextColor(
                            ResourcesCompat.getColor(
                                itemView.context.resources,
                                R.color.profile_lib_text_color_primary, null
                            )
                        )
                    }
                }
                // Runs in both branches on every bind. The delete button's description is
                // formatted with the requirement's description.
                AccessibilityHelper.setButtonTrait(itemView)
                AccessibilityHelper.setContentDescription(
                    binding.deleteDoc,
                    context.getString(R.string.ravpass_delete_document_android_format, req.description)
                )
            }
        }
    }
}
