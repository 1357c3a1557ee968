/*
 * Animator listener whose end callback only passes through to the adapter's default and adds
 * nothing of its own.
 */
package co.evmetec.sdk.fragment.write

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class AnimationEndListener internal constructor() : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
