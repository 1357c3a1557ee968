/*
 * Builds a row of single-digit numeric boxes from XML attributes and lets the user enter a code
 * one digit per box. Each box shares one key listener, the widget itself, which clears a box on
 * delete and steps focus back, and each box gets its own text watcher that keeps one character per
 * box and steps focus forward. When the last box receives a digit, the watcher reports the
 * concatenated code to the DigitCodeListener; any other change or clearing reports onCodeCleared.
 * Enabled state and the error background are applied to all boxes through loops over the children.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;

import co.evmetec.sdk.R;

/**
 * Every child is expected to be an EditText created in initAttributes; all loops skip any other
 * child type.
 */
public class DigitCodeWidget extends LinearLayoutCompat implements View.OnKeyListener {

    private DigitCodeListener listener;
    /**
     * The widget's own enabled flag, read by isEnabled and pushed to each box; it is separate from
     * the View's internal enabled state.
     */
    private boolean enabled;

    /**
     * A resource id of 0 means the attribute was not set; setError does nothing unless both ids
     * are non-zero.
     */
    private int normalBackgroundRes;
    private int errorBackgroundRes;

    public DigitCodeWidget(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public DigitCodeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public DigitCodeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Reads the styled attributes once, recycles the TypedArray, then creates and adds digitCount
     * boxes with identical settings.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Forces left-to-right order so the first digit stays on the left even in right-to-left
        // locales, which keeps child index order equal to reading order.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        int digitCount;

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DigitCodeWidget, defStyle, 0);

        float textSize = a.getDimension(R.styleable.DigitCodeWidget_dcw_text_size, 0);
        String typeFaceName = a.getString(R.styleable.DigitCodeWidget_dcw_type_face);
        // Without the attribute, a single box is created.
        digitCount = a.getInteger(R.styleable.DigitCodeWidget_dcw_digit_count, 1);
        normalBackgroundRes = a.getResourceId(R.styleable.DigitCodeWidget_dcw_edit_text_background, 0);
        errorBackgroundRes = a.getResourceId(R.styleable.DigitCodeWidget_dcw_edit_text_background_error, 0);
        enabled = a.getBoolean(R.styleable.DigitCodeWidget_dcw_isEnabled, true);
        a.recycle();

        Typeface typeface = null;
        if (typeFaceName != null) {
            typeface = TypefaceCache.loadTypeface(typeFaceName, getContext());
        }
        for (int i = 0; i < digitCount; i++) {
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 4dp to pixels for the left and right margins; at a density of 2.0 this
            // gives 8px on each side.
            final int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
            params.setMargins(margin, 0, margin, 0);
            AppCompatEditText editText = new AppCompatEditText(getContext());
            editText.setLayoutParams(params);
            editText.setEnabled(enabled);
            if (typeface != null) {
                editText.setTypeface(typeface);
            }

            // ColorStateList picks the first matching state set; since every colour is black, the
            // tint is black in every state.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_pressed} // pressed
            };

            int[] colors = new int[]{
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK
            };
            ColorStateList colorList = new ColorStateList(states, colors);
            ViewCompat.setBackgroundTintList(editText, colorList);
            // Only the layout editor preview shows "1" in each box, so the design shows filled
            // digits.
            if (isInEditMode()) {
                editText.setText("1");
            }
            // A size of 0, the default, leaves the theme's text size in place; otherwise the value
            // is already in pixels.
            if (textSize > 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Sets the box width to one em, enough for a single digit.
            editText.setEms(1);
            // Only boxes before the last get the Next action, so the keyboard moves between boxes
            // and the last box keeps its default action.
            if (i < digitCount - 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            editText.setOnKeyListener(this);
            editText.addTextChangedListener(new DigitTextWatcher(editText));
            addView(editText);
        }
    }

    /**
     * With no children the call does nothing.
     */
    public void focusFirstDigit() {
        View child = getChildAt(0);
        if (child != null) {
            child.requestFocus();
        }
    }

    /**
     * Each setText(null) fires that box's watcher with empty text, so the listener receives
     * onCodeCleared once per box before focus returns to the first box.
     */
    public void clearDigits() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setText(null);
            }
        }
        focusFirstDigit();
    }

    /**
     * Concatenates the boxes in order; empty boxes add nothing, so with four boxes holding "1",
     * "", "3", "" the result is "13".
     */
    public String getCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                sb.append(text);
            }
        }
        return sb.toString();
    }

    public EditText getFirstDigitEditText() {
        View child = getChildAt(0);
        if (child instanceof EditText) {
            return (EditText) child;
        } else {
            return null;
        }
    }

    /**
     * Returns the widget's own flag set through the attributes or setEnabled.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the release of the delete key; the press and all other keys return false so
        // the box handles them normally.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
            if (!(v instanceof EditText)) return true;
            EditText editText = (EditText) v;
            // Clearing the box fires its watcher, which reports onCodeCleared.
            editText.setText(null);

            // For the first box there is no previous child, so focus stays where it is.
            View prevView = getPreviousChild(v);
            if (prevView instanceof EditText) {
                EditText prevEditText = (EditText) prevView;
                prevEditText.requestFocus();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same text-selection callback to every box so they behave alike.
     */
    protected void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setCustomSelectionActionModeCallback(actionModeCallback);
            }
        }
    }

    public void setDigitCodeListener(DigitCodeListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is stored and pushed to each box; isEnabled reads it back.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setEnabled(this.enabled);
            }
        }
    }

    /**
     * The whole row switches between the error and normal backgrounds together.
     */
    public void setError(boolean error) {
        if (errorBackgroundRes == 0 || normalBackgroundRes == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setBackgroundResource(error ? errorBackgroundRes : normalBackgroundRes);
            }
        }
    }

    /**
     * The search starts at index 1, so the first box never has a previous child and null is
     * returned.
     */
    private View getPreviousChild(View currentView) {
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (currentView.equals(child))
                return getChildAt(i - 1);
        }
        return null;
    }

    /**
     * The search stops before the last index, so the last box gets null; the watcher uses that
     * null to know the code is complete.
     */
    private View getNextChild(View currentView) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (currentView.equals(child))
                return getChildAt(i + 1);
        }
        return null;
    }

    public interface DigitCodeListener {
        void onCodeEntered(String code);

        void onCodeCleared();
    }

    /**
     * One instance per box, bound to that box as its target.
     */
    class DigitTextWatcher implements TextWatcher {

        private TextView target;
        private String previousText;

        DigitTextWatcher(TextView textView) {
            this.target = textView;
        }

        /**
         * Stores the box's text before the change so afterTextChanged can strip the old digit when
         * a second one is typed.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied box, by delete or clearDigits, reports the code as incomplete and stops
            // there.
            if (s.length() == 0) {
                if (listener != null) {
                    listener.onCodeCleared();
                }
                return;
            }
            boolean codeReady = false;
            String txt = target.getText().toString();
            int length = target.getText().length();
            // Typing into a filled box gives two characters; for previous "3" and new "35",
            // replaceFirst leaves "5". The setText call fires this watcher again with one
            // character, and that pass moves focus on.
            if (length > 1) {
                String newText = s.toString().replaceFirst(previousText, "");
                target.setText(newText);
                return;
            }
            // A single digit moves focus to the next box; in the last box there is no next box, so
            // the full code from getCode is reported instead.
            if (target.getText().length() == 1) {
                View nextView = getNextChild(target);
                if (nextView != null) {
                    nextView.requestFocus();
                } else {
                    codeReady = true;
                    if (listener != null) {
                        listener.onCodeEntered(getCode());
                    }
                }
            }
            // Any change that does not complete the last box, such as filling box 2 of 4, tells
            // the listener the code is not ready.
            if (!codeReady && listener != null) {
                listener.onCodeCleared();
            }
        }

    }

}
