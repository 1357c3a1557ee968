/*
 * Shows a searchable list of values for one profile field, chosen by the navigation argument
 * fieldName: residential settlements or academic institutes. onViewCreated binds the layout and
 * picks the adapter's search mode and the title from fieldName. It then starts a coroutine fetch
 * through the repository held by ProfileSDK. Only after a successful fetch does the list get its
 * data, the text box start feeding the adapter's searchText, and the box get its current value.
 * Tapping an item stores its name and translation under fieldName and pops back to the previous
 * screen.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import co.evmetec.profilelibrary.Log
import co.evmetec.profilelibrary.PLDataRepository
import co.evmetec.profilelibrary.ProfileSDK
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentTextListBinding
import kotlinx.coroutines.launch

class ProfileSubmitRequestTextListFragment : Fragment(R.layout.profile_lib_fragment_text_list) {
    private val logTag = "ProfileItemSearch"

    var adapter: ProfileTextListAdapter? = null

    private val args: ProfileSubmitRequestTextListFragmentArgs by navArgs()

    /**
     * Read through ProfileSDK on every access, so each use sees whichever repository is set at
     * that moment, or null.
     */
    private val repository: PLDataRepository? get() = ProfileSDK.plDataRepository
    private val allDataList get() = repository?.profileRequestData?.allDataList
    private val allDataListDisplayAlt get() = repository?.profileRequestData?.allDataListDisplayAlt

    var binding: ProfileLibFragmentTextListBinding? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ProfileLibFragmentTextListBinding.bind(view)
        // Settlements match by prefix, while institutes and any other field match by substring;
        // the mode is fixed for this adapter's lifetime.
        adapter = ProfileTextListAdapter(when (args.fieldName) {
            "residential_settlement" -> ProfileTextListAdapter.SearchOption.START_WITH
            "academic_institute" -> ProfileTextListAdapter.SearchOption.CONTAINS
            else -> ProfileTextListAdapter.SearchOption.CONTAINS
        })
        binding?.list?.adapter = adapter
        binding?.list?.setOnItemClickListener(onItemClick)
        // An unknown fieldName sets a null title, and loadDataForField then loads nothing, leaving
        // the list empty.
        activity?.setTitle(when (args.fieldName) {
            "residential_settlement" -> getString(R.string.residential_settlement_header)
            "academic_institute" -> getString(R.string.rk_profile_academic_institute_header)
            else -> null
        })
        loadDataForField()
    }

    private fun loadDataForField() {
        when (args.fieldName) {
            "residential_settlement" ->  loadDataForSettlement()
            "academic_institute" ->  loadDataForAcademicInstitutes()
        }
    }

    private fun loadDataForSettlement() {
        lifecycleScope.launch {
            repository?.apply {
                fetchResidentialSettlements()?.also {
                    if (it.isSuccess) {
                        adapter?.unfilteredList = profileRequestData?.settlementsData?.cities
                        // The listener is attached before setText, so the prefilled value also
                        // passes through searchText and filters the list at once.
                        binding?.detailsFieldInput?.doAfterTextChanged {
                            adapter?.searchText = binding?.detailsFieldInput?.text.toString()
                        }
                        // Settlements prefill from the display map, which holds the translation
                        // stored on an earlier click.
                        binding?.detailsFieldInput?.setText(allDataListDisplayAlt?.get(args.fieldName))
                        binding?.detailsFieldInput?.requestFocus()
                    }
                }
            }
        }
    }

    private fun loadDataForAcademicInstitutes() {
        lifecycleScope.launch {
            repository?.apply {
                fetchAcademicInstitutes()?.also {
                    if (it.isSuccess) {
                        adapter?.unfilteredList = profileRequestData?.academicInstitutesData?.academicInstitutes
                        binding?.detailsFieldInput?.doAfterTextChanged {
                            adapter?.searchText = binding?.detailsFieldInput?.text.toString()
                        }
                        // Institutes prefill from allDataList, which holds the item name; the safe
                        // cast gives null, and so an empty box, when the stored value is not a
                        // String.
                        binding?.detailsFieldInput?.setText(allDataList?.get(args.fieldName) as? String)
                        binding?.detailsFieldInput?.requestFocus()
                    }
                }
            }
        }
    }

    private val onItemClick = AdapterView.OnItemClickListener { _, _, position: Int, _ ->
        adapter?.getItem(position)?.also { item ->
            val translated = item.translation ?: return@OnItemClickListener
            val name = item.name ?: return@OnItemClickListener
            Log.d(logTag, "city clicked $item")
            // The name goes into the data map and the translation into the display map, both keyed
            // by fieldName, before this screen is popped.
            allDataList?.put(args.fieldName, name)
            allDataListDisplayAlt?.put(args.fieldName, translated)
            this@ProfileSubmitRequestTextListFragment.findNavController().popBackStack()
        }
    }
}
