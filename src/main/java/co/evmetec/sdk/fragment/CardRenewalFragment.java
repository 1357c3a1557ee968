/*
 * Runs a card-renewal screen. A single container shows one nested progress fragment at a time, and
 * that fragment is swapped as a reader reports connection, progress and a final result code.
 * onCreate loads two sounds and builds a CardReaderSession. Each of its setup overrides builds one
 * reader wrapper, sends the wrapper's result, progress and connection callbacks back into this
 * fragment, and registers the wrapper as an observer of this fragment's lifecycle. onViewCreated
 * picks the first nested state: with the NFC flag on it only shows an error state after two
 * seconds. Otherwise it shows a stored result, or it shows the writing or waiting state. Results
 * 9000 and 9001 play the confirm sound and end in state 5; any other code plays the error sound
 * and shows state 4 with that code.
 */
package co.evmetec.sdk.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.FeatureFlags;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * handle the card renewal by connecting a card reader to the device
 */
public class CardRenewalFragment extends Fragment {
    /**
     * Created in onCreate and dropped in onDestroy. Its enabled flag decides whether every wrapper
     * below is built with mode 2 or mode 0.
     */
    private CardReaderSession readerSession;
    private RenewalViews views;
    /**
     * Either sound may stay null if loading it failed in onCreate, so every start and release
     * first checks for null.
     */
    private MediaPlayer confirmSound;
    private MediaPlayer errorSound;
    /**
     * The nested fragment currently in R.id.ravkav_interaction_content. It is null until the first
     * state is shown. Each state change replaces it, and showWriteFinished and onWriteProgress
     * animate whichever instance it holds.
     */
    private CardRenewalNestedFragment cardRenewalFragment;

    public static CardRenewalFragment newInstance() {
        final Bundle args = new Bundle();
        final CardRenewalFragment fragment = new CardRenewalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nulling each player after release makes a second call a no-op, and it makes the later null
     * checks in showResult skip playback.
     */
    private void releaseSounds() {
        if (confirmSound != null) {
            confirmSound.release();
            confirmSound = null;
        }
        if (errorSound != null) {
            errorSound.release();
            errorSound = null;
        }
    }


    /**
     * Animates the current nested fragment to full, then swaps in state 5. With no nested
     * fragment yet (a result already stored when the screen opens) state 5 comes at once.
     */
    private void showWriteFinished() {
        SdkLog.verbose("CardRenewal", "showFinishedWriting");
        if (cardRenewalFragment == null) {
            showFinishedState();
            return;
        }
        // The state-5 swap waits for the end of the animation, so the full bar is seen before the
        // nested fragment is replaced.
        cardRenewalFragment.animateToFull(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showFinishedState();
            }
        });
    }

    private void showFinishedState() {
        // Every state swap uses the same tag and commitAllowingStateLoss, so a reader callback
        // that arrives after the state was saved still commits instead of throwing. The change may
        // then be missing after a restore.
        cardRenewalFragment = CardRenewalNestedFragment.newInstance(5);
        getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, cardRenewalFragment, "cardWriteFragmentWriting").commitAllowingStateLoss();
    }

    private void showWaitForCard() {
        SdkLog.verbose("CardRenewal", "showWaitForWrite");
        // State 1 is shown at view creation when there is no stored result and the device is not a
        // Topwise device.
        cardRenewalFragment = CardRenewalNestedFragment.newInstance(1);
        getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, cardRenewalFragment, "cardWriteFragmentWriting").commitAllowingStateLoss();
    }

    private void showWriting() {
        SdkLog.verbose("CardRenewal", "showWriting");

        // Reached at view creation on Topwise devices, or when a wrapper's connection or start
        // callback reports true. A repeated true replaces the nested fragment with a fresh
        // instance.
        cardRenewalFragment = CardRenewalNestedFragment.newInstance(2);
        getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, cardRenewalFragment, "cardWriteFragmentWriting").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sounds are loaded before any view exists. A missing resource or an I/O failure only
        // prints the stack trace and leaves that field null.
        try {
            confirmSound = RawAudioPlayer.createPlayer(getResources(), R.raw.rk_confirm);
            errorSound = RawAudioPlayer.createPlayer(getResources(), R.raw.rk_error_bip);
        } catch (IOException | Resources.NotFoundException e) {
            e.printStackTrace();
        }



        // A stored result means the screen goes straight to showing it. The session is enabled
        // only when no result is stored, and each wrapper setup turns that flag into mode 2
        // (enabled) or 0.
        final boolean shouldAnimateDots = repository().getOpenTransactionResult() == null;
        readerSession = new CardReaderSession();
        readerSession.setEnabled(shouldAnimateDots);
        // setupWrappers comes from DeviceHolderBase. The setup overrides it can reach call
        // getContext or getActivity, which are available here because onCreate runs after the
        // fragment is attached.
        readerSession.setupWrappers();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.rk_card_renewal_container, container, false);
        // Disables the home and up buttons. It casts the activity to AppCompatActivity and expects
        // a support action bar to be present.
        logOut();

        views = new RenewalViews(rootView);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.rk_card_renewal_title);
        }


        return rootView;
    }

    private void logOut() {
        // disable the home / up button
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSounds();
        cardRenewalFragment = null;
        readerSession = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FeatureFlags flags = FeatureFlags.getInstance();

        // With the NFC flag set, the stored result and the Topwise check are both skipped.
        if (flags.isNfcEnabled()) {
            startProgressDelay();
            return;
        }

        // Example: a stored 9000 goes to showResult, which plays the confirm sound.
        // showWriteFinished then finds no nested fragment yet and shows state 5 at once.
        final Integer resultCode = repository().getOpenTransactionResult();
        if (resultCode != null) {
            showResult(resultCode);
        } else {
            // setupTopwisePos registers no connection callback, so Topwise devices are put into
            // the writing state here instead of waiting for one.
            if (BluePOSWrapperAbs.isTopwiseDevice()) {
                showWriting();
            } else {
                showWaitForCard();
            }
        }
    }

    private void startProgressDelay() {
        if (getView() != null) {
            // The task is posted on the root view, so nothing is scheduled when there is no view.
            // The isAdded check drops it if the fragment was detached during the 2000 ms. It
            // passes maxRetries as the result code, so state 4 appears without the error sound.
            getView().postDelayed(() -> {
                if (!isAdded()) {
                    return;
                }
                showErrorResult(FeatureFlags.getInstance().maxRetries);
            }, 2000);
        }
    }

    /**
     * Static entry point that the session's progress lambdas call to reach this fragment's private
     * onWriteProgress.
     */
    static void forwardProgress(final CardRenewalFragment fragment, float progress) {
        fragment.onWriteProgress(progress);
    }

    private void showErrorResult(final int resultCode) {
        List<Integer> codes = new ArrayList<>();
        codes.add(10);
        codes.add(-3);
        codes.add(12);
        codes.add(3);
        codes.add(0);
        codes.add(99);
        codes.contains(resultCode);

        // State 4 receives the code, so the nested fragment gets the exact value that was
        // reported.
        cardRenewalFragment = CardRenewalNestedFragment.newInstance(4, resultCode);
        getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, cardRenewalFragment, "cardWriteFragmentWriting").commitAllowingStateLoss();
    }

    /**
     * Static entry point that every wrapper's result lambda uses to reach showResult.
     */
    static void forwardResult(final CardRenewalFragment fragment, int result) {
        fragment.showResult(result);
    }

    /**
     * handle post write result
     * @param resultCode the result code to handle
     */
    private void showResult(final int resultCode) {
        SdkLog.info("CardRenewal", "showResult:code: " + resultCode);

        // Example: 9001 counts as success and leads to state 5; 0 or -3 falls to the error branch
        // and shows state 4 with that code.
        if (resultCode == 9000 || resultCode == 9001) {
            // success
            if (confirmSound != null) {
                confirmSound.start();
            }
            showWriteFinished();
        } else {
            SdkLog.error("CardRenewal", "");
            if (errorSound != null) {
                errorSound.start();
            }
            showErrorResult(resultCode);
        }
    }

    private void onWriteProgress(float progress) {
        // Progress that arrives before any nested fragment exists is logged and otherwise ignored.
        // The listener adds nothing beyond the default end handling.
        SdkLog.verbose("CardRenewal", String.format("onWriteProgress %f", progress));
        if (cardRenewalFragment != null) {
            cardRenewalFragment.animateTo(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            }, progress);

        }
    }

    private DataRepository repository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Each override fills one wrapper field inherited from DeviceHolderBase. The listener names
     * differ per wrapper, but the wiring is the same: the result lambda calls forwardResult, the
     * progress lambda calls forwardProgress, and a true boolean flag calls showWriting.
     */
    private class CardReaderSession extends DeviceHolderBase {

        @Override
        protected void setupTopwisePos() {
            repository().getCardWriteAddress();
            // The label is the repository's card write address. The type is 2 or 0 depending on
            // the session's enabled flag.
            topwisePosWrapper = new BluePOSWrapperFactory()
                    .setType(isEnabled() ? 2 : 0)
                    .setLabel(repository().getCardWriteAddress())
                    .build(CardRenewalFragment.this.getContext());

            topwisePosWrapper.setWriteResultListener(resultCode -> forwardResult(CardRenewalFragment.this, resultCode));
            topwisePosWrapper.setEventListener(progress -> forwardProgress(CardRenewalFragment.this, progress));

            // Registering with the fragment's lifecycle lets the wrapper follow this fragment's
            // start, stop and destroy events without extra calls from the fragment.
            CardRenewalFragment.this.getLifecycle().addObserver(topwisePosWrapper);
        }

        @Override
        protected void setupZaldalio() {
            zaldalioWrapper = new ZaldalioWrapper(
                    CardRenewalFragment.this.getContext(),
                    isEnabled() ? 2 : 0,
                    repository().getCardWriteAddress());

            zaldalioWrapper.setWriteListener(resultCode -> forwardResult(CardRenewalFragment.this, resultCode));
            zaldalioWrapper.setProgressListener(progress -> forwardProgress(CardRenewalFragment.this, progress));
            // Only a true value changes the screen; a false value is ignored.
            zaldalioWrapper.setConnectionListener(connected -> { if (connected) showWriting(); });

            CardRenewalFragment.this.getLifecycle().addObserver(zaldalioWrapper);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder()
                    .setTag(repository().getCardWriteAddress())
                    .setMode(isEnabled() ? 2 : 0)
                    .build(CardRenewalFragment.this.getContext());
            // On this wrapper the print listener carries the result, the reader listener carries
            // progress, and the status listener carries the connection flag.
            paxPosWrapper.setPrintListener(resultCode -> forwardResult(CardRenewalFragment.this, resultCode));
            paxPosWrapper.setReaderListener(progress -> forwardProgress(CardRenewalFragment.this, progress));
            paxPosWrapper.setStatusListener(connected -> {if (connected) showWriting();});

            CardRenewalFragment.this.getLifecycle().addObserver(paxPosWrapper);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().withMode(isEnabled() ? 2 : 0)
                    .withLabel(repository().getCardWriteAddress()).build(CardRenewalFragment.this.getContext());
            // Here setProgressListener carries the boolean connection flag, while addEventListener
            // carries the progress value.
            sunmiPosWrapper.setWriteResultListener(resultCode -> forwardResult(CardRenewalFragment.this, resultCode));
            sunmiPosWrapper.addEventListener(progress -> forwardProgress(CardRenewalFragment.this, progress));
            sunmiPosWrapper.setProgressListener(connected -> {if (connected) showWriting();});

            CardRenewalFragment.this.getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder()
                    .setWrapperName(repository().getCardWriteAddress())
                    .setSmartCardMode(isEnabled() ? 2 : 0)
                    .build(CardRenewalFragment.this.getContext());
            // On this wrapper the status listener carries the result, processResponse carries
            // progress, and processError carries the connection flag.
            urovoPosWrapper.setStatusListener(resultCode -> forwardResult(CardRenewalFragment.this, resultCode));
            urovoPosWrapper.processResponse(progress -> forwardProgress(CardRenewalFragment.this, progress));
            urovoPosWrapper.processError(connected -> {if (connected) showWriting();});

            CardRenewalFragment.this.getLifecycle().addObserver(urovoPosWrapper);
        }

        @Override
        protected void setupNativeNfc() {
            // Unlike the other wrappers, this one is built from the activity rather than the
            // context.
            nfcWrapper = new HONativeNFCWrapper(CardRenewalFragment.this.getActivity(),
                    isEnabled() ? 2 : 0,
                    repository().getCardWriteAddress()
            );

            nfcWrapper.setWriteResultListener(resultCode -> forwardResult(CardRenewalFragment.this, resultCode));
            nfcWrapper.setProgressListener(progress -> forwardProgress(CardRenewalFragment.this, progress));
            nfcWrapper.setStartListener(started -> {if (started) showWriting();});

            CardRenewalFragment.this.getLifecycle().addObserver(nfcWrapper);
        }

        @Override
        protected void setupUsbNfc() {
            usbNfcWrapper = new HOUSBNFCWrapper(CardRenewalFragment.this.getContext(),
                    isEnabled() ? 2 : 0,
                    repository().getCardWriteAddress()
            );

            // The write callback carries the result, the progress callback carries progress, and a
            // true write-progress flag moves the screen to writing.
            usbNfcWrapper.setWriteCallback(resultCode -> forwardResult(CardRenewalFragment.this, resultCode));
            usbNfcWrapper.setProgressCallback(progress -> forwardProgress(CardRenewalFragment.this, progress));
            usbNfcWrapper.setWriteProgressCallback(started -> {if (started) showWriting();});

            CardRenewalFragment.this.getLifecycle().addObserver(usbNfcWrapper);
        }

    }

    /**
     * Holds the progress view looked up once from the inflated root layout.
     */
    static class RenewalViews {
        private View progressBar;

        /**
         * @param rootView to traverse for views
         */
        public RenewalViews(View rootView) {
            progressBar = rootView.findViewById(R.id.progress);
        }
    }
}
