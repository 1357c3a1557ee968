/*
 * Runs a stored-value card write across several reader types and shows each stage of it in a
 * nested child fragment. In onCreate it builds ReaderWrappers. Each of its setup methods connects
 * one reader's result callback to onWriteResult and its progress callback to onWriteProgress;
 * where the reader has one, its Boolean callback goes to showWriting. In onViewCreated it fills
 * the description from the repository's profiles. It then either replays a pending result or shows
 * the waiting or writing stage. Every result goes to the repository, the readers are stopped, and
 * a success or failure stage replaces the current child fragment, with a matching sound.
 */
package co.evmetec.sdk.fragment.write

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.evmetec.sdk.DeviceHolderBase
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.hravkav.HONativeNFCWrapper
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper
import co.evmetec.sdk.hravkav.ZaldalioWrapper
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1
import co.evmetec.sdk.poswrapper.common.ConnectionCallback
import co.evmetec.sdk.poswrapper.common.IntCallback
import co.evmetec.sdk.poswrapper.common.ProgressCallback
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder
import co.evmetec.sdk.repo.DataRepository
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer
import java.text.DecimalFormat

/**
 * The layout must contain ravkav_interaction_content, the container that every stage fragment is
 * swapped into, and convert_description for the summary text.
 */
internal class UnlockOrConvertStoredValueFragment : Fragment(R.layout.horksdk_unlock_or_convert_stored_value) {

    private val logTag = "UnlockOrConvertStoredValue"

    private var descriptionView: TextView? = null

    /**
     * Each setup method builds one wrapper in mode 2 when enabled and mode 0 otherwise, and labels
     * it with the repository's card write address. It stores the wrapper in the base-class field
     * that release() later stops and registers it as a lifecycle observer.
     */
    private inner class ReaderWrappers : DeviceHolderBase() {
        override fun setupZaldalio() {
            val zaldalioWrapper = ZaldalioWrapper(context, if (isEnabled) 2 else 0, repository.getCardWriteAddress())

            zaldalioWrapper.setWriteListener { this@UnlockOrConvertStoredValueFragment.onWriteResult(it) }
            zaldalioWrapper.setProgressListener { this@UnlockOrConvertStoredValueFragment.onWriteProgress(it) }
            zaldalioWrapper.setConnectionListener { if (it) this@UnlockOrConvertStoredValueFragment.showWriting() }
            this.zaldalioWrapper = zaldalioWrapper
            lifecycle.addObserver(zaldalioWrapper)
        }

        override fun setupPax() {
            val paxPOSWrapper = PaxPOSWrapperBuilder().setTag(repository.getCardWriteAddress())
                .setMode(if (this.isEnabled) 2 else 0)
                .build(context)
            paxPOSWrapper.setPrintListener { this@UnlockOrConvertStoredValueFragment.onWriteResult(it) }
            paxPOSWrapper.setReaderListener { this@UnlockOrConvertStoredValueFragment.onWriteProgress(it) }
            paxPOSWrapper.setStatusListener { if (it) this@UnlockOrConvertStoredValueFragment.showWriting() }
            this.paxPosWrapper = paxPOSWrapper
            lifecycle.addObserver(paxPOSWrapper)
        }

        override fun setupUrovo() {
            val urovoPOSWrapper = UrovoPOSWrapperBuilder()
                .setWrapperName(repository.getCardWriteAddress())
                .setSmartCardMode(if (this.isEnabled) 2 else 0)
                .build(context)
            urovoPOSWrapper.setStatusListener { this@UnlockOrConvertStoredValueFragment.onWriteResult(it) }
            urovoPOSWrapper.processResponse { this@UnlockOrConvertStoredValueFragment.onWriteProgress(it) }
            // On this wrapper, processError carries the Boolean that moves the screen to the
            // writing stage and processResponse carries progress, so match its callbacks by
            // argument type, not by name.
            urovoPOSWrapper.processError { if (it) this@UnlockOrConvertStoredValueFragment.showWriting() }
            this.urovoPosWrapper = urovoPOSWrapper
            lifecycle.addObserver(urovoPOSWrapper)
        }

        /**
         * No Boolean callback is set here, so this reader never calls showWriting; onViewCreated
         * shows the writing stage up front on Topwise devices instead.
         */
        override fun setupTopwisePos() {
            val posWrapper = BluePOSWrapperFactory().setType(if (this.isEnabled) 2 else 0)
                .setLabel(repository.getCardWriteAddress()).build(context)
            posWrapper.setWriteResultListener { this@UnlockOrConvertStoredValueFragment.onWriteResult(it) }
            posWrapper.setEventListener { this@UnlockOrConvertStoredValueFragment.onWriteProgress(it) }
            this.topwisePosWrapper = posWrapper
            lifecycle.addObserver(posWrapper)
        }

        override fun setupSunmi() {
            val sunmiWrapper =
                SunmiPOSWrapperBuilder().withMode(if (isEnabled) 2 else 0)
                    .withLabel(repository.getCardWriteAddress())
                    .build(context)
            // The listeners here are explicit callback objects; the unqualified calls reach the
            // outer fragment's private methods through the inner class.
            IntCallback { onWriteResult(it) }
                .run { sunmiWrapper.setWriteResultListener(this) }
            ProgressCallback { onWriteProgress(it) }
                .run { sunmiWrapper.addEventListener(this) }
            ConnectionCallback { if (it) showWriting() }
                .run { sunmiWrapper.setProgressListener(this) }
            this.sunmiPosWrapper = sunmiWrapper
            this@UnlockOrConvertStoredValueFragment.lifecycle.addObserver(sunmiWrapper)
        }

        override fun setupUsbNfc() {
            val usbNfcWrapper =
                HOUSBNFCWrapper(context, if (this.isEnabled) 2 else 0, repository.getCardWriteAddress())
            usbNfcWrapper.setWriteCallback { onWriteResult(it) }
            usbNfcWrapper
                .setProgressCallback { onWriteProgress(it) }
            usbNfcWrapper.setWriteProgressCallback {
                if (it) this@UnlockOrConvertStoredValueFragment.showWriting()
            }
            this.usbNfcWrapper = usbNfcWrapper
            lifecycle.addObserver(usbNfcWrapper)
        }

        override fun setupNativeNfc() {
            val hoNativeNFCWrapper = HONativeNFCWrapper(
                activity,
                if (this.isEnabled) 2 else 0,
                repository.getCardWriteAddress()
            )
            hoNativeNFCWrapper.setWriteResultListener { this@UnlockOrConvertStoredValueFragment.onWriteResult(it) }
            hoNativeNFCWrapper.setProgressListener { this@UnlockOrConvertStoredValueFragment.onWriteProgress(it) }
            hoNativeNFCWrapper.setStartListener { if (it) this@UnlockOrConvertStoredValueFragment.showWriting() }
            this.nfcWrapper = hoNativeNFCWrapper
            lifecycle.addObserver(hoNativeNFCWrapper)
        }

        /**
         * Every call is null-safe, so only the wrappers that were actually set up are stopped; the
         * three setOperationMode calls use the same 0 that setup uses when disabled.
         */
        fun release() {
            nfcWrapper?.setOperationMode(0)
            topwisePosWrapper?.stopDetection()
            usbNfcWrapper?.setOperationMode(0)
            zaldalioWrapper?.setOperationMode(0)
            sunmiPosWrapper?.stopSmartCard()
            paxPosWrapper?.stopSmartCardDetection()
            urovoPosWrapper?.disconnect()
        }
    }

    /**
     * Created in onCreate, so it is null only before then; releaseReaders tolerates that.
     */
    private var readers: ReaderWrappers? = null
    /**
     * Looked up from SdkManager on every access rather than cached, so each use sees the
     * repository the manager holds at that moment.
     */
    private val repository: DataRepository
        get() = SdkManager.getInstance().dataRepository
    /**
     * Always the most recently shown stage; progress goes to it, so after a stage swap the new
     * fragment is the one animated.
     */
    private var writeFragment: WriteUnlockOrConvertStoredValueNestedFragment? = null
    /**
     * Either player may stay null if creation in onCreate failed; every start call is null-safe,
     * so the sound is then skipped silently.
     */
    private var confirmPlayer: MediaPlayer? = null
    private var errorPlayer: MediaPlayer? = null


    /**
     * Stage 1, shown on non-Topwise devices until a reader's Boolean callback reports true and
     * showWriting replaces it.
     */
    private fun showWaitForWrite() {
        SdkLog.verbose(logTag, "showWaitForWrite")
        val fragment = WriteUnlockOrConvertStoredValueNestedFragment.newInstance(1)
        this.writeFragment = fragment

        // Every stage uses the same container and tag, so each replace drops the previous stage.
        // commitAllowingStateLoss lets reader callbacks that arrive after state is saved still
        // swap the screen, at the cost of that change not being restored.
        this.childFragmentManager.beginTransaction().replace(
            R.id.ravkav_interaction_content, fragment, "cardWriteFragmentWriting"
        ).commitAllowingStateLoss()
    }

    /**
     * Stage 2, reached from a reader's Boolean callback when it is true, or directly from
     * onViewCreated on Topwise devices.
     */
    private fun showWriting() {
        SdkLog.verbose(logTag, "showWriting")
        val fragment = WriteUnlockOrConvertStoredValueNestedFragment.newInstance(2)
        this.writeFragment = fragment

        this.childFragmentManager.beginTransaction().replace(
            R.id.ravkav_interaction_content, fragment, "cardWriteFragmentWriting"
        ).commitAllowingStateLoss()
    }

    private fun releaseReaders() {
        readers?.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If creating the confirm player throws, the error player is never attempted, so a single
        // failure can leave both sounds missing.
        try
        {
            confirmPlayer = RawAudioPlayer.createPlayer(
                resources,
                R.raw.rk_confirm
            )
            errorPlayer = RawAudioPlayer.createPlayer(
                resources,
                R.raw.rk_error_bip
            )
        }
        catch (ex: Exception) {
            SdkLog.warn(this.logTag, ex);
        }

        // Readers only write when no earlier write result is pending
        val enabled = repository.getOpenTransactionResult() == null
        // setEnabled must come before setupWrappers because each setup method reads isEnabled;
        // with a pending result every wrapper is built in mode 0.
        this.readers = ReaderWrappers().also { it.setEnabled(enabled) }
        readers?.setupWrappers()
    }

    /**
     * Releases the players created in onCreate and nulls them so later start calls do nothing.
     */
    override fun onDestroy() {
        confirmPlayer?.release()
        confirmPlayer = null
        errorPlayer?.release()
        errorPlayer = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Home and up are disabled so the action bar offers no way back during the write.
        activity?.setTitle(R.string.rk_loading_to_card)
        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(false)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        descriptionView = view.findViewById(R.id.convert_description)

        // Observation starts before the pending check so the description is filled even when the
        // method returns early.
        observeStoredValue()
        val pendingResult = this.repository.getOpenTransactionResult()
        // A result saved by an earlier write is replayed through onWriteResult. That reports it to
        // the repository again, stops the readers and shows success or failure without a new
        // write.
        if (pendingResult != null) {
            onWriteResult(pendingResult)
            return
        }

        if (BluePOSWrapperAbs.isTopwiseDevice()) {
            showWriting()
        } else {
            showWaitForWrite()
        }
    }

    /**
     * Updates whenever the repository's profile list emits, and only while the view exists,
     * because it is bound to viewLifecycleOwner.
     */
    private fun observeStoredValue() {
        val observer = repository.fetchRavkavProfiles()
        observer.observe(this.viewLifecycleOwner) { profiles ->
            val psv = repository.getRavkavActions()?.storedValue ?: return@observe

            val convert = psv.convertStoredValue
            val unlock = psv.unlockStoredValue

            // With both actions the amounts are summed and unlock's profile ids are used: a
            // convert amount of 1000 plus an unlock amount of 250 gives 1250 cents, shown as
            // 12.50. With neither action the text is set to null, which clears it.
            val combined =
                if (convert != null && unlock != null) {
                    buildConvertDescription(
                        profiles,
                        convert.fromCentValue + unlock.fromCentValue.toInt(),
                        unlock.profileFromId.toInt(),
                        convert.toCentValue + unlock.toCentValue.toInt(),
                        unlock.profileToId.toInt())
                } else if (convert != null) {
                    buildConvertDescription(profiles, convert.fromCentValue, convert.profileFromId.toInt(), convert.toCentValue, convert.profileToId.toInt())
                } else if (unlock != null) {
                    buildConvertDescription(profiles, unlock.fromCentValue, unlock.profileFromId.toInt(), unlock.toCentValue, unlock.profileToId.toInt())
                } else {
                    null
                }

            descriptionView?.text = combined
        }
    }

    /**
     * Stage 4 carries the code so the nested fragment can show it; the error sound plays first.
     */
    private fun showFailureResult(code: Int) {
        this.errorPlayer?.start()

        val fragment = WriteUnlockOrConvertStoredValueNestedFragment.newInstanceWithResult(4, code)

        this.writeFragment = fragment
        childFragmentManager.beginTransaction().replace(
            R.id.ravkav_interaction_content, fragment, "cardWriteFragmentWriting"
        ).commitAllowingStateLoss()
    }

    /**
     * Returns null when either amount is null or either profile id is not found in the list. Null
     * entries in the list never match.
     */
    private fun buildConvertDescription(
        profiles: List<HORavkavProfileNameV1?>,
        fromCent: Int?, profileFrom: Int,
        toCent: Int?, profileTo: Int,
    ): String? {
        // The pattern always prints two decimals but drops a zero integer part: 1250 cents gives
        // 12.50, and 5 cents gives .05.
        val formatter = DecimalFormat("#.00");

        if (fromCent == null) return null
        if (toCent == null) return null

        val fromName =
            profiles.firstOrNull { it?.id == profileFrom }?.name ?: return null
        val toName = profiles.firstOrNull { it?.id == profileTo }?.name ?: return null

        // The format arguments go in the order from-amount, from-name, to-amount, to-name, which
        // the string resource's placeholders must follow.
        return getString(
            R.string.horksdk_stored_value_convert_description,
            formatter.format(fromCent/100.0),
            fromName,
            formatter.format(toCent/100.0),
            toName
        )
    }

    /**
     * Only 9000 and 9001 count as success; every other code goes to the failure stage.
     */
    private fun showResult(code: Int) {
        SdkLog.debug(logTag, "showResult:code: $code")

        releaseReaders()

        if (code == 9000 || code == 9001) {
            this.confirmPlayer?.start()

            showSuccess()
        } else {
            showFailureResult(code)
        }
    }

    /**
     * Stage 5 is the final success screen, shown after the confirm sound has started.
     */
    private fun showSuccess() {
        SdkLog.debug(logTag, "showFinishedWritingSuccessfully")

        val fragment = WriteUnlockOrConvertStoredValueNestedFragment.newInstance(5)

        this.writeFragment = fragment
        childFragmentManager.beginTransaction().replace(
            R.id.ravkav_interaction_content, fragment, "cardWriteFragmentWriting"
        ).commitAllowingStateLoss()
    }

    /**
     * Entry point for results from every reader and for a replayed pending result. The code goes
     * to the repository with a null second argument, the readers are stopped so none writes again,
     * and then the matching stage is shown.
     */
    private fun onWriteResult(returnCode: Int) {
        SdkLog.info(logTag, "onWriteResult:code: $returnCode")

        repository.onWriteServiceResult(
            returnCode,
            null,
        )
        releaseReaders()

        showResult(returnCode)
    }

    /**
     * Does nothing before the first stage is shown, because writeFragment is null until then; each
     * update passes a fresh AnimationEndListener.
     */
    private fun onWriteProgress(progress: Float) {
        SdkLog.verbose(logTag, "onWriteProgress $progress)")

        writeFragment?.animateProgress(AnimationEndListener(), progress)
    }
}
