/*
 * Shows a waiting layout whose only wired control, the cancel-and-refund button, closes the
 * hosting activity.
 */
package co.evmetec.sdk.fragment.write

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.databinding.MovingCardBinding

class WriteGenericWaitFragment : Fragment(R.layout.horksdk_write_generic_wait) {
    private val tag = "RKWriteGenericWait"
    private var binding: MovingCardBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = MovingCardBinding.bind(view)
        binding?.cancelAndRefundAction?.setOnClickListener {
            close()
        }
    }

    private fun close() {
        // Ends the whole activity, not only this fragment, and does nothing when the fragment is
        // detached.
        activity?.finish()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
