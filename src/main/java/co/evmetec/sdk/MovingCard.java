/*
 * A relative layout that slides its first child sideways, back and forth forever, by the width of
 * its second child, toward the side where the second child sits. Every layout pass cancels the
 * running animator and starts a new one from the current positions; detaching cancels it.
 */
package co.evmetec.sdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MovingCard extends RelativeLayout {

    ObjectAnimator animator;

    public MovingCard(Context context) {
        super(context);
    }

    public MovingCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovingCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Stops the endless animation so that it does not keep running after the view is
            // detached.
            animator.cancel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only one animator runs at a time: the old one is stopped before the new positions are
        // read.
        if (animator != null) {
            animator.cancel();
        }

        // With fewer than two children nothing moves.
        if (getChildCount() >= 2) {
            final View logo = getChildAt(1);
            final View card = getChildAt(0);
            // For example, with the card at x 0 and a logo at x 200 that is 80 wide, dir is 1, so
            // translationX goes 0 to 80 and back, 1600 ms each way, without end.
            int dir = logo.getX() > card.getX() ? 1 : -1;
            animator = ObjectAnimator.ofFloat(card, View.TRANSLATION_X, 0, dir * logo.getWidth());
            animator.setDuration(1600);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.start();
        }
    }
}
