/*
 * Backs a searchable list of FieldNTrans rows, matching and bolding the user's search text inside
 * each translation. Setting unfilteredList shows every row; setting searchText runs the Filter,
 * whose results replace filteredList and refresh the view. SearchOption picks prefix or substring
 * matching. getView reuses row holders stored in the view tag, then lets VHolder bind the text and
 * highlight.
 */
package co.evmetec.profilelibrary.ui.main

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import androidx.core.content.res.ResourcesCompat
import co.evmetec.profilelibrary.Log
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibItemTextBinding
import co.evmetec.profilelibrary.network.FieldNTrans
import java.util.Locale
import kotlin.math.min

class ProfileTextListAdapter(val searchOption: SearchOption): BaseAdapter() {
    companion object {
        const val logTag = "ProfileTextListAdapter"
    }

    enum class SearchOption {
        START_WITH, CONTAINS
    }

    /**
     * Each assignment starts an asynchronous filter pass; null or empty text restores the full
     * list once results are published.
     */
    var searchText: String? = null
        set(value) {
            field = value
            filter.filter(value)
        }

    /**
     * Replacing the source list resets filteredList to it directly, without applying the current
     * searchText.
     */
    var unfilteredList: List<FieldNTrans>? = null
        set(value) {
            field = value
            filteredList = value
            notifyDataSetChanged()
        }

    private var filteredList: List<FieldNTrans>? = null

    override fun getCount(): Int = filteredList?.size ?: 0
    override fun getItem(position: Int): FieldNTrans? = filteredList?.get(position)
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context: Context = parent.context

        var item = getItem(position)
        val binding: VHolder
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            binding = ProfileLibItemTextBinding.inflate(inflater, parent, false).let { VHolder(it) }
            binding.binding.root.tag = binding
        }
        else {
            binding = convertView.tag as VHolder
        }

        item?.let {
            // indexOf finds the first case-insensitive hit anywhere in the translation, in either
            // search mode; for "Banana" and "an" it gives 1. A null searchText or translation
            // gives -1, meaning no highlight.
            val startPosition = if (searchText != null) it.translation?.indexOf(searchText ?: "", ignoreCase = true) ?: -1 else -1
            binding.bind(it, startPosition, searchText?.length ?: 0 )
        }
        return binding.binding.root
    }

    private val filter = object: Filter() {
        // Matching lowercases both sides with Locale.ROOT, and rows whose translation is null
        // never match. For the query "ba", CONTAINS and START_WITH both keep "Banana", while for
        // "an" only CONTAINS keeps it.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // An empty constraint returns empty results, and publishResults treats that case as
            // showing the whole unfiltered list.
            if(constraint == null || constraint.isEmpty()) {  return results }
            val searchChars: String = constraint.toString().lowercase(Locale.ROOT)
            unfilteredList?.let {
                val filteredResults = it.filter { item ->
                    item.translation?.lowercase(Locale.ROOT)?.let { t -> if (searchOption == SearchOption.CONTAINS) t.contains(searchChars) else t.startsWith(searchChars) } == true
                }

                results.values = filteredResults
                results.count = filteredResults.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            if(constraint == null || constraint.isEmpty()) {
                filteredList = unfilteredList
                notifyDataSetChanged()
            }
            else if (results.values != null) {
                filteredList = results.values as? List<FieldNTrans>
                notifyDataSetChanged()
            }
        }
    }

    class VHolder(val binding: ProfileLibItemTextBinding) {
        fun bind(item: FieldNTrans, startPosition: Int, length: Int) {
            val txt = item.translation
            txt?.let {
                // A zero length means there is no search text, so the plain translation is shown
                // without spans.
                if (length > 0) {
                    // If the bold font cannot be loaded, typeface stays null and the span falls
                    // back to Typeface.BOLD.
                    val typeface = try {
                        ResourcesCompat.getFont(binding.root.context, R.font.rubik_bold)
                    } catch (e: Exception) { null }

                    val ssb = SpannableStringBuilder(txt)
                    // The highlight length is capped at the translation length. For "Banana",
                    // start 1 and length 3, the span covers indices 1 to 4, which is "ana".
                    val finalEnd = min(length, txt.length)

                      if (startPosition >= 0) {
                          when {
                              typeface == null -> ssb.setSpan(
                                  StyleSpan(Typeface.BOLD),
                                  startPosition,
                                  startPosition + finalEnd,
                                  Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                              )
                              else -> ssb.setSpan(
                                  StyleSpan(typeface.style),
                                  startPosition,
                                  startPosition + finalEnd,
                                  Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                              )
                          }
                      }


                    binding.text.setText(ssb)
                    Log.d(logTag, " bind with span $finalEnd")

                } else
                    binding.text.setText(it)


            }
        }
    }
}
