/*
 * Shows one step of deleting a contract as a nested fragment. The write type picks one of four
 * layouts, type 2 starts a progress animation, and layouts with an error-code view show the result
 * code. The enclosing ContractDeleteFragment pushes progress through animateTo, which caps at 95%,
 * and completes it with animateToFull. Both calls reuse the one animator created on the writing
 * screen. The retry button hands control back to that parent fragment, and the exit button
 * finishes the activity.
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

public class ContractDeleteNestedFragment extends Fragment implements View.OnClickListener {

    private int writeType;
    /**
     * The code shown by showErrorCode. It is 0 when the one-argument newInstance was used, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int result;
    private DeleteViewHolder viewHolder;
    private float progressText;
    private ObjectAnimator progressAnimator;

    public static ContractDeleteNestedFragment newInstance(int writeType) {
        Bundle args = new Bundle();
        args.putInt("writeType", writeType);
        ContractDeleteNestedFragment fragment = new ContractDeleteNestedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ContractDeleteNestedFragment newInstance(int writeType, int result) {
        Bundle args = new Bundle();
        args.putInt("writeType", writeType);
        args.putInt("result", result);
        ContractDeleteNestedFragment fragment = new ContractDeleteNestedFragment();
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
        // onCreate must have read the arguments first, since the layout depends on writeType. The
        // holder must exist before showErrorCode and startWriteAnimation, which both read its
        // views.
        View view = inflater.inflate(getLayoutResId(), container, false);
        viewHolder = new DeleteViewHolder(view, this);
        // Runs for every write type, but it only writes where the inflated layout has an
        // error_code view.
        showErrorCode();
        startWriteAnimation();
        return view;
    }

    private void startWriteAnimation() {
        // write type 2 is the "writing" screen
        if(writeType == 2) {
            if(viewHolder.progressTextView != null) {
                // ObjectAnimator calls setProgressText by the name "progressText", so renaming
                // that setter stops the label updating. The first run goes from 0% to 5% over
                // three seconds.
                progressAnimator = ObjectAnimator.ofFloat(this, "progressText", 0.0f, 0.05f);
                progressAnimator.setDuration(3000L);
                progressAnimator.start();
            }
        }
    }

    private void showErrorCode() {
        if(viewHolder.errorCodeView != null) {
            // result fills the format argument of rk_write_error_code_format, so that string
            // resource must take one integer.
            viewHolder.errorCodeView.setText(getString(R.string.rk_write_error_code_format, result));
        }
    }

    /**
     * Called on each frame, and each frame is also logged. For example, 0.95 is shown as "95%". It
     * does nothing to the view before onCreateView or on layouts without the label.
     */
    public void setProgressText(float percent) {
        progressText = percent;
        if(viewHolder != null && viewHolder.progressTextView != null) {
            viewHolder.progressTextView.setText(String.format(Locale.ENGLISH, "%.0f%%", percent * 100f));
            SdkLog.debug("ContractDelete", String.format(Locale.ENGLISH, "progress: %.0f%%", percent * 100f));
        }
    }

    float getProgressText() {
        return progressText;
    }

    /**
     * Type 3 is the only layout with a retry option. Any other value not listed falls to the
     * default branch.
     */
    private int getLayoutResId() {
        switch (writeType) {
            case 1:
                return R.layout.rk_delete_contract_waiting;
            case 2:
                return R.layout.rk_delete_contract_writing;
            case 3:
                return R.layout.rk_delete_contract_error_with_retry;
            case 4:
                return R.layout.rk_delete_contract_error_no_retry;
            default:
                return 0;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_button) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.retry_button) {
            // Retry works only when this fragment is nested in a ContractDeleteFragment. If there
            // is no parent fragment, the click is ignored.
            ContractDeleteFragment parent = (ContractDeleteFragment) getParentFragment();
            if (parent != null) {
                parent.retry();
            }
        }
    }

    /**
     * Looks up every view the four layouts may hold, so each field can be null depending on the
     * layout. Both buttons route their clicks to the fragment.
     */
    private static class DeleteViewHolder {
        final private View retryButton;
        private TextView errorTextView;
        private TextView titleView;
        private TextView progressTextView;
        private TextView errorCodeView;

        DeleteViewHolder(View root, View.OnClickListener listener) {
            retryButton = root.findViewById(R.id.retry_button);
            progressTextView = root.findViewById(R.id.progressText);
            titleView = root.findViewById(R.id.rk_write_error_title);
            errorTextView = root.findViewById(R.id.error_text);
            errorCodeView = root.findViewById(R.id.error_code);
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
     * end() settles the current run first. The animator then goes from 95% to 100% in 100 ms,
     * which matches the 0.95 cap in animateTo. Listeners from earlier runs are removed before end().
     */
    public void animateToFull(AnimatorListenerAdapter listener) {
        if(progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.end();

            progressAnimator.addListener(listener);
            progressAnimator.setFloatValues(0.95f, 1.0f);
            progressAnimator.setDuration(100);
            progressAnimator.start();
        } else {
            // A step without the animation (waiting for the card) ends at once.
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Caps the target at 0.95, so percent 0.5 animates to 0.5, while 1.2 stops at 0.95. On steps
     * without the animator the call returns and the listener is never called.
     */
    public void animateTo(AnimatorListenerAdapter listener, float percent) {
        if(progressAnimator == null) {
            return;
        }
        progressAnimator.removeAllListeners();
        progressAnimator.end();

        progressAnimator.addListener(listener);
        float progressTo = Math.min(percent, 0.95f);
        progressAnimator.setFloatValues(progressText, progressTo);
        progressAnimator.setDuration(200L);
        progressAnimator.start();
    }
}
