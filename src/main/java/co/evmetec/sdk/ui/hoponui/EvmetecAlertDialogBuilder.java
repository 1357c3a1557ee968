/*
 * Extends the AppCompat alert dialog builder so that buttons, an optional image title and an
 * optional inflated body are added inside create(). The builder registers itself as the listener
 * for both buttons, so every press reaches its onClick. A positive press runs the stored View
 * listener and then dismisses. A negative press only dismisses.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import co.evmetec.sdk.R;

public class EvmetecAlertDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener {
    private View.OnClickListener clickListener = null;
    private CheckBox checkBox = null;
    private int positiveButtonTextResId = R.string.ui_ok;
    /**
     * Zero means create() adds no negative button.
     */
    private int negativeButtonTextResId = 0;
    /**
     * Zero keeps the default title area instead of inflating the image title view.
     */
    private int titleImageResId = 0;
    private boolean hasCustomView = false;
    private boolean dismissOnTap = false;
    private boolean checkedByDefault = false;

    public EvmetecAlertDialogBuilder(Context context) {
        super(context);
    }

    public EvmetecAlertDialogBuilder setPositiveClickListener(View.OnClickListener l) {
        clickListener = l;
        return this;
    }

    @Override
    public AlertDialog create() {
        // Both buttons get this builder as their listener, so presses route to onClick below
        // rather than to caller code.
        setPositiveButton(positiveButtonTextResId, this);
        if (negativeButtonTextResId != 0) {
            setNegativeButton(negativeButtonTextResId, this);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (titleImageResId != 0) {
            // The view is inflated with no parent because the dialog attaches it, and the layout's
            // root must be an ImageView or this cast throws.
            ImageView view = (ImageView) inflater.inflate(R.layout.evmetec_alert_dialog_title_view, null);
            view.setImageResource(titleImageResId);
            setCustomTitle(view);
        }
        if (hasCustomView) {
            setView(inflater.inflate(R.layout.evmetec_alert_dialog_view, null));
        }
        return super.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (clickListener != null) {
                    // The wrapped listener receives a null view, since the press comes from a
                    // DialogInterface and not from a View.
                    clickListener.onClick(null);
                }
                if (checkBox != null) {
                    checkBox.isChecked();
                }
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }
}
