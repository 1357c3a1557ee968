/*
 * Nested screen whose layout is chosen by a "writeType" argument. For the renewal-writing type it
 * also shows an animated percentage. The factory stores the arguments and onCreate reads them
 * back. onCreateView then inflates layoutRes, and onViewCreated caches the text views, renders the
 * subtitle as HTML, wires exit and starts the animation. The animator drives the public
 * progressText property by name, and its setter refreshes the shown percentage. animateProgress
 * lets the caller cut the running animation short and run a brief one toward a target.
 */
package co.evmetec.sdk.fragment.write

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import java.util.Locale

class WriteUnlockOrConvertStoredValueNestedFragment : Fragment() {

    /**
     * Looked up once per view; either can be null when the inflated layout lacks that id.
     */
    private class ViewHolder(rootView: View) {
        val progressView: TextView? = rootView.findViewById(R.id.progressText)
        val subtitleView: TextView? = rootView.findViewById(R.id.subtitle)
    }

    private val tag = "UnlockOrConvertStoredValue"
    private var result : Int = 0
    private var writeType: Int = 0

    private var progressValue: Float = 0f
    /**
     * Must stay a public var named exactly this, because ObjectAnimator finds its getter and
     * setter from the string "progressText". The setter shows the fraction as a whole percent,
     * with the locale fixed to English: 0.05 shows "5%" and 0.456 shows "46%".
     */
    var progressText: Float
        get() = progressValue
        set(value) {
            progressValue = value
            viewHolder?.progressView?.text = String.format(Locale.ENGLISH, "%.0f%%", value * 100)
        }
    private var progressAnimator: ObjectAnimator? = null

    /**
     * Length in milliseconds of the first run, which goes from 0 to 5%.
     */
    private val animationDuration = 3000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or keys read as 0.
        writeType = arguments?.getInt("writeType") ?: 0
        result = arguments?.getInt("result") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // layoutRes depends on writeType, so onCreate must have read the arguments before this
        // runs.
        return inflater.inflate(layoutRes, container, false)
    }

    /**
     * Set in onViewCreated; progressText updates made before then change only progressValue.
     */
    private var viewHolder: ViewHolder? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewHolder = ViewHolder(view)
        // Re-parses the layout's own subtitle text as HTML so markup in that text is rendered.
        viewHolder?.subtitleView?.run { text = HtmlCompat.fromHtml(text.toString(), 0) }
        view.findViewById<View>(R.id.exit_button)?.setOnClickListener {
            close()
        }
        startProgressAnimation()
    }

    // Layout for each write type; 0 when the type is not handled.
    private val layoutRes
        get() = when (writeType) {
            1 -> R.layout.horksdk_unlock_or_convert_stored_value_waiting
            2 -> R.layout.rk_card_renewal_writing
            5 -> R.layout.horksdk_unlock_or_convert_stored_value_finish
            4 -> R.layout.horksdk_unlock_or_convert_stored_value_error_no_retry
            else -> 0
        }

    private fun startProgressAnimation() {
        // Only type 2 gets an animator; for every other type progressAnimator stays null and
        // animateProgress returns at once.
        if (writeType == 2) {
            progressAnimator = ObjectAnimator.ofFloat(this, "progressText", 0f, 0.05f)
            progressAnimator?.duration = animationDuration
            progressAnimator?.start()
        }
    }

    fun animateProgress(animatorListenerAdapter: AnimatorListenerAdapter, target: Float) {
        val progressAnimator = progressAnimator ?: return

        // Ending first jumps the value to 0.05 before the listener is added, so that listener does
        // not hear the first run end.
        progressAnimator.end()
        progressAnimator.addListener(animatorListenerAdapter)
        // finish the running animation, then animate up to 90% of the target
        progressAnimator.setFloatValues(target * 0.90f)
        progressAnimator.duration = 200
        progressAnimator.start()
    }

    private fun close() {
        activity?.finish()
    }

    /**
     * newInstance leaves "result" unset, so it reads as 0 in onCreate.
     */
    companion object Factory {
        fun newInstance(writeType: Int): WriteUnlockOrConvertStoredValueNestedFragment {
            val bundle = Bundle().apply {
                putInt("writeType", writeType)
            }
            return WriteUnlockOrConvertStoredValueNestedFragment().apply {
                arguments = bundle
            }
        }
        fun newInstanceWithResult(writeType: Int,resultI: Int): WriteUnlockOrConvertStoredValueNestedFragment {
            val bundle = Bundle().apply {
                putInt("writeType", writeType)
                putInt("result", resultI)
            }
            return WriteUnlockOrConvertStoredValueNestedFragment().apply {
                arguments = bundle
            }
        }
    }
}
