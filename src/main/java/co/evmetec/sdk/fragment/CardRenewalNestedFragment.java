/*
 * Shows one step of a card renewal as a nested fragment. The write type given to newInstance picks
 * the layout, and for type 2 a progress label starts to animate. One ObjectAnimator drives the
 * percentage through setProgressText. The host later moves it on with animateTo and completes it
 * with animateToFull, and both reuse that same animator. The exit button closes the host activity.
 */
package co.evmetec.sdk.fragment;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;

import java.util.Locale;

public class CardRenewalNestedFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate. getLayoutResId and startWriteAnimation both branch on
     * it.
     */
    private int writeType;
    private int result;
    private RenewalViewHolder viewHolder;
    /**
     * The last fraction passed to setProgressText. animateTo starts its next run from this value.
     */
    private float progressText;
    /**
     * Stays null unless the writing layout with a progress label was inflated. animateTo and
     * animateToFull branch on that null.
     */
    private ObjectAnimator progressAnimator;

    public static CardRenewalNestedFragment newInstance(int writeType) {
        Bundle args = new Bundle();
        args.putInt("writeType", writeType);
        CardRenewalNestedFragment fragment = new CardRenewalNestedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores result. The one-argument form leaves it out, so onCreate then reads 0 for it.
     */
    public static CardRenewalNestedFragment newInstance(int writeType, int result) {
        Bundle args = new Bundle();
        args.putInt("writeType", writeType);
        args.putInt("result", result);
        CardRenewalNestedFragment fragment = new CardRenewalNestedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            writeType = getArguments().getInt("writeType");
            result = getArguments().getInt("result");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The layout depends on writeType, so onCreate must have read the arguments before this
        // runs. The holder is built before startWriteAnimation because the animation checks the
        // holder's label.
        View view = inflater.inflate(getLayoutResId(), container, false);
        viewHolder = new RenewalViewHolder(view, this);
        initViews();
        startWriteAnimation();
        return view;
    }

    private void initViews() {
    }

    private void startWriteAnimation() {
        SdkLog.debug("CardRenewal", "setWriteProgress");
        // write type 2 is the "writing" screen
        if(writeType == 2) {
            if(viewHolder.progressTextView != null) {
                // ObjectAnimator finds setProgressText through the property name "progressText",
                // so that setter must stay public and keep its name. This first run creeps from 0%
                // to 5% over three seconds.
                progressAnimator = ObjectAnimator.ofFloat(this, "progressText", 0.0f, 0.05f);
                progressAnimator.setDuration(3000L);
                progressAnimator.start();
            }
        }
    }

    float getProgressText() {
        return progressText;
    }

    /**
     * Called on every animation frame. For example, 0.45 is shown as "45%". The null checks cover
     * frames that arrive before the view exists and layouts that have no label.
     */
    public void setProgressText(float percent) {
        progressText = percent;
        if(viewHolder != null && viewHolder.progressTextView != null) {
            viewHolder.progressTextView.setText(
                    String.format(Locale.ENGLISH, "%.0f%%", percent * 100f));
        }
    }

    private int getLayoutResId() {
        switch (writeType) {
            case 1:
                return R.layout.rk_card_renewal_waiting;
            case 2:
                return R.layout.rk_card_renewal_writing;
            case 4:
                return R.layout.rk_card_renewal_error_no_retry;
            case 5:
                return R.layout.rk_card_renewal_finish;
            default:
                return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the exit button is acted on here, and it ends the whole host activity.
        if (v.getId() == R.id.exit_button) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Caches the views this step's layout may contain. Either view can be null, because each
     * layout differs, and both buttons send their clicks back to the fragment.
     */
    private static class RenewalViewHolder {
        final private View retryButton;
        private TextView progressTextView;

        RenewalViewHolder(View root, View.OnClickListener listener) {
            retryButton = root.findViewById(R.id.retry_button);
            progressTextView = root.findViewById(R.id.progressText);
            if (retryButton != null) {
                retryButton.setOnClickListener(listener);
            }
            View exitButton = root.findViewById(R.id.exit_button);
            if (exitButton != null) {
                exitButton.setOnClickListener(listener);
            }
        }
    }

    /**
     * end() first jumps the running animation to its last value. The same animator then runs from
     * 90% to 100% in 200 ms. Listeners from earlier runs are removed before end().
     */
    public void animateToFull(AnimatorListenerAdapter listener) {
        if(progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.end();

            progressAnimator.addListener(listener);
            progressAnimator.setFloatValues(0.9f, 1.0f);
            progressAnimator.setDuration(200);
            progressAnimator.start();
        } else {
            // A step without the animation (waiting for the card) ends at once.
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Scales the target to 90% of the given fraction, so the bar stays at or below the 0.9 where
     * animateToFull starts. Percent 0.5 gives 0.45, and 1.0 gives 0.9. Steps without the animator
     * ignore the call and never call the listener.
     */
    public void animateTo(AnimatorListenerAdapter listener, float percent) {
        if(progressAnimator == null) {
            return;
        }
        // Old listeners are removed first so that end() does not fire them. end() then snaps
        // progressText to the previous target, for example 0.05 after the first run, and that
        // value becomes the new start.
        progressAnimator.removeAllListeners();
        progressAnimator.end();

        progressAnimator.addListener(listener);
        float progressTo = 0.9f * percent;
        // The animation starts from the value currently shown.
        progressAnimator.setFloatValues(progressText, progressTo);
        progressAnimator.setDuration(200);
        progressAnimator.start();
    }
}
