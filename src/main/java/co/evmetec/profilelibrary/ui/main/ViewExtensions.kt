/*
 * Adds View helpers that hide or show the soft keyboard through InputMethodManager. When that
 * service is unavailable they do nothing, and focusSearchSafe simply forwards to focusSearch.
 */
package co.evmetec.profilelibrary.ui.main

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewExtensions {
    fun View.hideKeyboard(){
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }

    fun View.showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(this, 0)
    }

    fun View.focusSearchSafe(direction: Int) = this.focusSearch(direction)
}
