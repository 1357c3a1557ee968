/*
 * Runs the screen that writes a predefined top-up to a card and shows the waiting, progress and
 * result states of that write. On creation it builds a DeviceReaderSetup whose setup methods each
 * wire one reader wrapper to the same callbacks: results go to onWriteResult, progress to
 * onWriteProgress, and a boolean event back to the progress screen. If the repository already
 * holds an openTransactionResult, readers are created with isEnabled false and the view shows that
 * result at once. Otherwise a waiting screen is shown, and readers drive it through progress to
 * done or failure. All screens swap into one container, so only one is visible at a time.
 */
package co.evmetec.sdk.fragment.write

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Resources
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.evmetec.sdk.DeviceHolderBase
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.ProfileCardBinding
import co.evmetec.sdk.hravkav.HONativeNFCWrapper
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper
import co.evmetec.sdk.hravkav.ZaldalioWrapper
import co.evmetec.sdk.network.v1.responses.PredefinedTopupStatusResponseBody
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder
import co.evmetec.sdk.repo.DataRepository
import co.evmetec.sdk.repo.RavkavProfileNames
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer
import java.io.IOException
import java.util.Locale

internal class PredefinedWriteFragment : Fragment(R.layout.horksdk_write_predefined) {

  /**
   * Both players may stay null if their sound fails to load; every start and release call is
   * null-safe, so a missing sound only skips playback.
   */
  private var successPlayer: MediaPlayer? = null
  private var errorPlayer: MediaPlayer? = null

  private var readerSetup: DeviceReaderSetup? = null

  private var binding: ProfileCardBinding? = null

  private val sdkRepository: DataRepository?
    get() = SdkManager.getInstance().getDataRepository()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    try {
      // A missing raw resource or an I/O error is logged as a warning rather than failing the
      // fragment.
      successPlayer = RawAudioPlayer.createPlayer(resources, R.raw.rk_confirm)
      errorPlayer = RawAudioPlayer.createPlayer(resources, R.raw.rk_error_bip)
    } catch (e: IOException) {
      SdkLog.warn(TAG, e)
    } catch (e: Resources.NotFoundException) {
      SdkLog.warn(TAG, e)
    }

    // A stored result means the write already finished, for example before the fragment was
    // recreated, so readers should not start a new one.
    val firstRun = sdkRepository?.openTransactionResult == null
    readerSetup = DeviceReaderSetup()
    // Set before setupWrappers because each setup method picks its wrapper's mode from isEnabled;
    // the init block's false would apply otherwise.
    readerSetup?.isEnabled = firstRun
    readerSetup?.setupWrappers()
  }

  override fun onDestroy() {
    super.onDestroy()
    releasePlayers()
    // Dropped only here, so onWriteResult can still stop the wrappers while the view is being
    // rebuilt.
    readerSetup = null
  }

  override fun onDestroyView() {
    // Cleared so the fragment does not keep the destroyed view hierarchy; binding uses stay
    // null-safe afterwards.
    binding = null
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding = ProfileCardBinding.bind(view)
    if (getProfileData() != null) {
      activity?.setTitle(R.string.rk_loading_profile_to_card)
    } else {
      activity?.setTitle(R.string.rk_loading_to_card)
    }
    (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(false)
    (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

    // Profile text is filled before any nested screen is chosen, so it shows whether or not a
    // result is already known.
    showProfileStatus()
    val resultCode = sdkRepository?.openTransactionResult
    if (resultCode != null) {
      // Replays the stored result: it is reported again, wrappers are stopped and the success or
      // failure screen shows without a new write.
      onWriteResult(resultCode)
    } else {
      showWaitForWrite()
    }
  }

  private fun showWaitForWrite() {
    SdkLog.verbose(TAG, "showWaitForWrite")
    val builder = WriteGenericWaitFragment()
    // Every nested screen uses the same container and tag, so each replace removes the screen
    // shown before; commitAllowingStateLoss lets reader callbacks switch screens even after state
    // was saved.
    childFragmentManager.beginTransaction()
        .replace(R.id.ravkav_interaction_content, builder, "cardWriteFragmentWriting")
        .commitAllowingStateLoss()
  }

  private fun showWriting() {
    SdkLog.verbose(TAG, "showWriting")
    val builder = TopupProgressNestedFragment()
    childFragmentManager.beginTransaction()
        .replace(R.id.ravkav_interaction_content, builder, "cardWriteFragmentWriting")
        .commitAllowingStateLoss()
  }

  private fun showFailure(errorCode: Int) {
    errorPlayer?.start()
    // The error code is forwarded to the failure screen, and the error sound plays first.
    childFragmentManager.beginTransaction()
        .replace(
            R.id.ravkav_interaction_content,
            WriteUnlockOrConvertStoredValueNestedFragment.newInstanceWithResult(4, errorCode),
            "cardWriteFragmentWriting")
        .commitAllowingStateLoss()
  }

  private fun showProfileStatus() {
    val data = getProfileData() ?: return
    // The card becomes visible for any profile data, even when the profile id is missing or not
    // numeric.
    binding?.profileCard?.visibility = View.VISIBLE
    val profileId = data.profileId
    if (profileId != null) {
      // An id of "12" yields 12 and a profile name; an id of "abc" yields null and leaves the text
      // unchanged.
      val intProfileId = profileId.toIntOrNull()
      if (intProfileId != null) {
        binding?.profileCard?.visibility = View.VISIBLE
        binding?.profileLoading?.text =
            RavkavProfileNames.getProfileName(requireContext(), intProfileId)
      }
    }
  }

  private fun getProfileData(): PredefinedTopupStatusResponseBody.ProfileDataBody? {
    return sdkRepository?.predefinedTopupData?.profileData
  }

  private fun onWriteResult(resultCode: Int) {
    SdkLog.info(TAG, "onWriteResult:code: $resultCode")
    // The repository is told about the result before the wrappers stop and the screen changes, for
    // success and failure alike.
    sdkRepository?.onWriteServiceResult(resultCode, null)
    readerSetup?.releaseWrappers()
    showResult(resultCode)
  }

  private fun onWriteProgress(progress: Float) {
    // Locale.ENGLISH keeps a decimal point in the log on any device locale.
    SdkLog.debug(TAG, java.lang.String.format(Locale.ENGLISH, "onWriteProgress %f", progress))
    val frag = findProgressFragment()
    // Progress is dropped when no progress screen is attached, for example while the waiting
    // screen is still shown.
    frag?.animateProgressTo(ProgressAnimatorListener(), progress)
  }

  /**
   * Returns the first progress screen among the child fragments, or null; because all screens
   * replace each other there is at most one.
   */
  private fun findProgressFragment(): TopupProgressNestedFragment? {
    val f = childFragmentManager.fragments
    val out = mutableListOf<TopupProgressNestedFragment>()
    for (fragment in f) {
      if (fragment is TopupProgressNestedFragment) out.add(fragment)
    }
    return out.firstOrNull()
  }

  private fun showResult(resultCode: Int) {
    SdkLog.debug(TAG, "showResult:code: $resultCode")
    // Both 9000 and 9001 are treated as a successful write
    if (resultCode == 9000 || resultCode == 9001) {
      successPlayer?.start()
      showFinishedWriting()
    } else {
      showFailure(resultCode)
    }
  }

  private fun showFinishedWriting() {
    SdkLog.verbose(TAG, "showFinishedWritingSuccessfully")
    val builder = WritePredefinedDoneFragment()
    childFragmentManager.beginTransaction()
        .replace(R.id.ravkav_interaction_content, builder, "cardWriteFragmentWriting")
        .commitAllowingStateLoss()
  }

  private fun releasePlayers() {
    successPlayer?.release()
    successPlayer = null
    errorPlayer?.release()
    errorPlayer = null
  }

  /**
   * Creates one listener-wired wrapper per supported reader; the wrapper fields and setupWrappers
   * come from DeviceHolderBase. Every wrapper is registered on lifecycle, reports results to
   * onWriteResult and progress to onWriteProgress, and sends one boolean event to a restart
   * handler.
   */
  inner class DeviceReaderSetup : DeviceHolderBase() {

    init {
      // Starts disabled; onCreate enables it only when no stored result exists.
      isEnabled = false
    }

    override fun setupTopwisePos() {
      // The mode is picked from isEnabled, and the repository's cardWriteAddress is passed as the
      // label; the same pattern repeats in each setup method below.
      val posWrapper =
          BluePOSWrapperFactory()
              .setType(if (isEnabled) 2 else 0)
              .setLabel(sdkRepository?.cardWriteAddress)
              .build(context)
      posWrapper.setWriteResultListener(this@PredefinedWriteFragment::onWriteResult)
      posWrapper.setEventListener(this@PredefinedWriteFragment::onWriteProgress)
      posWrapper.setCardStateListener(this::restartOnReady)
      lifecycle.addObserver(posWrapper)

      topwisePosWrapper = posWrapper
    }

    override fun setupZaldalio() {
      val wrapper =
          ZaldalioWrapper(
              context,
              if (isEnabled) 2 else 0,
              sdkRepository?.cardWriteAddress)
      wrapper.setWriteListener(this@PredefinedWriteFragment::onWriteResult)
      wrapper.setProgressListener(this@PredefinedWriteFragment::onWriteProgress)
      wrapper.setConnectionListener(this::restartOnFailure)
      lifecycle.addObserver(wrapper)

      zaldalioWrapper = wrapper
    }

    override fun setupNativeNfc() {
      val wrapper =
          HONativeNFCWrapper(
              activity,
              if (isEnabled) 2 else 0,
              sdkRepository?.cardWriteAddress)
      wrapper.setWriteResultListener(this@PredefinedWriteFragment::onWriteResult)
      wrapper.setProgressListener(this@PredefinedWriteFragment::onWriteProgress)
      wrapper.setStartListener(this::restartOnConnect)
      lifecycle.addObserver(wrapper)

      nfcWrapper = wrapper
    }

    override fun setupPax() {
      val paxPosWrapper =
          PaxPOSWrapperBuilder()
              .setTag(sdkRepository?.cardWriteAddress)
              .setMode(if (isEnabled) 2 else 0)
              .build(context)
      // For this wrapper the result arrives through setPrintListener and progress through
      // setReaderListener, but they reach the same handlers as the other readers.
      paxPosWrapper.setPrintListener(this@PredefinedWriteFragment::onWriteResult)
      paxPosWrapper.setReaderListener(this@PredefinedWriteFragment::onWriteProgress)
      paxPosWrapper.setStatusListener(this::restartOnStatus)
      lifecycle.addObserver(paxPosWrapper)

      this.paxPosWrapper = paxPosWrapper
    }

    override fun setupSunmi() {
      val sunmiPosWrapper =
          SunmiPOSWrapperBuilder()
              .withMode(if (isEnabled) 2 else 0)
              .withLabel(sdkRepository?.cardWriteAddress)
              .build(context)
      sunmiPosWrapper.setWriteResultListener(this@PredefinedWriteFragment::onWriteResult)
      // Progress is added with addEventListener, while the boolean restart event uses
      // setProgressListener.
      sunmiPosWrapper.addEventListener(this@PredefinedWriteFragment::onWriteProgress)
      sunmiPosWrapper.setProgressListener(this::restartOnDisconnect)
      lifecycle.addObserver(sunmiPosWrapper)

      this.sunmiPosWrapper = sunmiPosWrapper
    }

    override fun setupUsbNfc() {
      val usbNfcWrapper =
          HOUSBNFCWrapper(
              context,
              if (isEnabled) 2 else 0,
              sdkRepository?.cardWriteAddress)
      usbNfcWrapper.setWriteCallback(this@PredefinedWriteFragment::onWriteResult)
      usbNfcWrapper.setProgressCallback(this@PredefinedWriteFragment::onWriteProgress)
      usbNfcWrapper.setWriteProgressCallback(this::restartOnTimeout)
      lifecycle.addObserver(usbNfcWrapper)

      this.usbNfcWrapper = usbNfcWrapper
    }

    override fun setupUrovo() {
      val urovoPosWrapper =
          UrovoPOSWrapperBuilder()
              .setWrapperName(sdkRepository?.cardWriteAddress)
              .setSmartCardMode(if (isEnabled) 2 else 0)
              .build(context)
      urovoPosWrapper.setStatusListener(this@PredefinedWriteFragment::onWriteResult)
      // processResponse and processError take the progress and restart callbacks here.
      urovoPosWrapper.processResponse(this@PredefinedWriteFragment::onWriteProgress)
      urovoPosWrapper.processError(this::restartOnCardRemoved)
      lifecycle.addObserver(urovoPosWrapper)

      this.urovoPosWrapper = urovoPosWrapper
    }

    /**
     * Stops each wrapper that was created; null wrappers are skipped, so calling this with only
     * some readers set up is allowed.
     */
    fun releaseWrappers() {
      nfcWrapper?.setOperationMode(0)
      topwisePosWrapper?.stopDetection()
      usbNfcWrapper?.setOperationMode(0)
      zaldalioWrapper?.setOperationMode(0)
      sunmiPosWrapper?.stopSmartCard()
      paxPosWrapper?.stopSmartCardDetection()
      urovoPosWrapper?.disconnect()
    }

    /**
     * Each restart handler ignores false and acts only on true, so a wrapper can report both
     * states through one callback.
     */
    private fun restartOnReady(isReady: Boolean) {
      if (isReady) restartWriting()
    }

    private fun restartOnConnect(isConnected: Boolean) {
      if (isConnected) restartWriting()
    }

    private fun restartOnFailure(hasFailed: Boolean) {
      if (hasFailed) restartWriting()
    }

    private fun restartOnStatus(hasStatus: Boolean) {
      if (hasStatus) restartWriting()
    }

    private fun restartOnDisconnect(isDisconnected: Boolean) {
      if (isDisconnected) restartWriting()
    }

    private fun restartOnTimeout(hasTimedOut: Boolean) {
      if (hasTimedOut) restartWriting()
    }

    private fun restartOnCardRemoved(isCardRemoved: Boolean) {
      if (isCardRemoved) restartWriting()
    }

    /**
     * Swaps in the progress screen so that later progress events find it through
     * findProgressFragment; repeated calls just replace it again.
     */
    private fun restartWriting() {
      showWriting()
    }
  }

  /**
   * Passed to every progress animation; its end callback only defers to the adapter.
   */
  internal class ProgressAnimatorListener : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
    }
  }

  companion object {
    /**
     * Log tag shared by all log calls in this fragment.
     */
    private const val TAG = "RKWritePredefinedFragment"
  }
}
