/*
 * Text view that paints its own pill-shaped background with an optional border behind the text.
 * The fill colour, border colour and border width come from styled attributes into a
 * GradientDrawable. Its corner radius and bounds are set from the view size in onSizeChanged, and
 * onDraw paints it before the text. The drawable's callback is this view, and verifyDrawable
 * accepts it so its invalidations redraw the view.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import co.evmetec.sdk.R;

public class RoundedTextView extends AppCompatTextView {

    private GradientDrawable background;
    private float borderWidth;

    public RoundedTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public RoundedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public RoundedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RoundedTextView, defStyle, 0);
        // Defaults to a fully transparent fill when the attribute is missing.
        int roundedColor = a.getColor(R.styleable.RoundedTextView_roundedColor, Color.parseColor("#00000000"));
        int borderColor = a.getColor(R.styleable.RoundedTextView_borderColor, Color.BLACK);
        borderWidth = a.getDimension(R.styleable.RoundedTextView_hui_borderWidth, 0);
        a.recycle();

        background = new GradientDrawable();
        background.setCallback(this);
        background.setColor(roundedColor);
        // A border is added only for a positive width; otherwise the shape has fill only.
        if (borderWidth > 0) {
            background.setStroke((int) borderWidth, borderColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text appears on top; until onSizeChanged sets bounds
        // the drawable covers nothing.
        background.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the height as radius gives fully rounded ends; a 48px-high view gets a 24px radius.
        background.setCornerRadius(h / 2.f);
        background.setBounds(0, 0, w, h);
    }

    /**
     * Reuses the width from the attributes, so only the colour changes.
     */
    public void setBorderColor(int color) {
        this.background.setStroke((int) borderWidth, color);
    }

    public void setRoundedBackgroundColor(int color) {
        this.background.setColor(color);
    }

    /**
     * Accepting the private drawable lets its invalidateSelf calls reach this view and trigger a
     * redraw.
     */
    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return super.verifyDrawable(who) || this.background == who;
    }
}
