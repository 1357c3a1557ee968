/*
 * Edit field that takes key input but is not treated as a text editor by the input method
 * framework and draws nothing except a white background. The constructors all end by setting that
 * background. Because onDraw is empty, typed text and the cursor stay invisible.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CardSwipeEditText extends AppCompatEditText {

    public CardSwipeEditText(Context context) {
        super(context);
        setupBackground();
    }

    public CardSwipeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    public CardSwipeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground();
    }

    /**
     * Returning false tells the input method manager this view is not an editor, so touching it
     * does not bring up the soft keyboard.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }

    private void setupBackground() {
        setBackgroundColor(Color.WHITE);
    }

    /**
     * The background is painted by View.draw before onDraw; leaving onDraw empty hides both the
     * text and the cursor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }
}
