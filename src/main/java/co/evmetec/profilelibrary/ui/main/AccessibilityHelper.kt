/*
 * Each helper works on a single View: setButtonTrait installs a delegate, setTalkBackFocus moves
 * and announces focus, and the combined helpers chain the two in the order shown.
 */
package co.evmetec.profilelibrary.ui.main

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * TalkBack helpers: a view announced as a button, a spoken description, and moving TalkBack's
 * focus to a view.
 */
object AccessibilityHelper {

    fun setButtonTrait(view: View) {
        // Replaces any delegate the view had; the node keeps the default info and only its class
        // becomes Button.
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        })
    }

    fun setButtonTraitAndFocus(view: View) {
        setButtonTrait(view)
        // Trait first, so the node focused next already reports Button.
        setTalkBackFocus(view)
    }

    fun setTalkBackFocus(view: View) {
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }

    fun setContentDescription(view: View, text: String?) {
        // Null clears any description set before.
        view.contentDescription = text
    }

    fun setTextAndButtonTrait(view: View, text: String?) {
        setContentDescription(view, text)
        setButtonTrait(view)
    }

    /**
     * Keeps this extension from clashing with the two-argument method, since both compile to
     * (View, String).
     */
    @JvmName("setTextAndButtonTraitOnView")
    fun View.setTextAndButtonTrait(text: String?) = setTextAndButtonTrait(this, text)
}
