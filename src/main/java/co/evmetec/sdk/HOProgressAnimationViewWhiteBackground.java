/*
 * A horizontal layout that inflates a white-background progress container. It shows an optional
 * label taken from android:text, and on every attach it uses Glide to load the card_anim drawable,
 * center-cropped, into the card_anim image view. Loading is skipped in the layout editor. setText
 * changes the label later.
 */
package co.evmetec.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;

public class HOProgressAnimationViewWhiteBackground extends LinearLayoutCompat {

    private TextView label;

    public HOProgressAnimationViewWhiteBackground(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HOProgressAnimationViewWhiteBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HOProgressAnimationViewWhiteBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The layout is inflated first so that the label lookup below can find R.id.text.
        View.inflate(context, R.layout.ho_progress_container_white_background, this);

        // Index 1 of this two-entry array is android.R.attr.text, which getText(1) reads; changing
        // the order of the array means changing that index.
        final TypedArray a = context.obtainStyledAttributes(
                attrs,
                new int[]{android.R.attr.background, android.R.attr.text});
        CharSequence text = a.getText(1);

        label = findViewById(R.id.text);
        // If the inflated layout has no R.id.text view, the XML text is dropped and setText does
        // nothing.
        if (text != null && label != null) {
            label.setText(text);
        }

        a.recycle();


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ImageView view = findViewById(R.id.card_anim);
        // Runs on every attach, so a view that is detached and reattached loads the animation
        // again; the preview editor gets no Glide call.
        if (!isInEditMode() && view != null) {
            Glide
                    .with(getContext())
                    .load(R.drawable.card_anim)
                    .centerCrop()
                    .into(view);
        }
    }

    public void setText(CharSequence text) {
        if (label != null) {
            label.setText(text);
        }
    }


}
