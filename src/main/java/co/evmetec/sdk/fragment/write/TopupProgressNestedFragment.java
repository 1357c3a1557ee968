/*
 * Shows a percentage text driven by an ObjectAnimator that writes this fragment's progressText
 * property through its public getter and setter. The text climbs from 0% to 5% over three seconds
 * once the view is bound. animateProgressTo then retargets it to 90% of the requested value over
 * 200 ms.
 */
package co.evmetec.sdk.fragment.write;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.databinding.ProgressTextBinding;

import java.util.Locale;

public class TopupProgressNestedFragment extends Fragment {

    private float progressText;
    private ProgressTextBinding binding;
    private ObjectAnimator progressAnimator;

    public TopupProgressNestedFragment() {
        super(R.layout.rk_delete_contract_writing);
    }

    private void startProgressAnimation() {
        progressAnimator = ObjectAnimator.ofFloat(this, "progressText", 0.0f, 0.05f); // Animate from 0.0 to 0.05
        progressAnimator.setDuration(3000); // Set the duration of the animation
        progressAnimator.start(); // Start the animation
    }

    public float getProgressText() {
        return progressText;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = ProgressTextBinding.bind(view);
        startProgressAnimation();

    }

    public void setProgressText(float progressText) {
        this.progressText = progressText;
        if (binding != null) {
            // Rounded to whole percent, for example 0.05 shows "5%" and 0.426 shows "43%".
            binding.progressText.setText(String.format(Locale.ENGLISH, "%.0f%%", (progressText * 100)));
        }
    }

    public void animateProgressTo(AnimatorListenerAdapter listenerAdapter, float to) {
        if (progressAnimator == null)
            return;
        //Stop the animator changer the values and start again
        progressAnimator.removeAllListeners();
        // Listeners are removed before end() so the finished run notifies nobody, and the new
        // listener is added after it so it only hears the new run.
        progressAnimator.end();
        progressAnimator.addListener(listenerAdapter);
        to = to * 0.9f;//Do not reach 100%

        // With a single value the animator reads its start from getProgressText, so the text moves
        // on from where it stands; to=1.0 ends at 0.9, shown as "90%".
        progressAnimator.setFloatValues(to);
        progressAnimator.setDuration(200);
        progressAnimator.start();
    }
}
