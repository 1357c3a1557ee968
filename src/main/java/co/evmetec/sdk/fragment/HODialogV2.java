/*
 * A dialog fragment with a title, a message, an optional second message line and up to two
 * buttons, set up through Builder. Builder fills an Options object from strings or string
 * resources, and show() gives that object and a ResultListener to a new dialog. Options is
 * Parcelable, so onSaveInstanceState stores it and onCreate restores it after recreation; the
 * listener is not saved. The listener receives 1 or 2 for the buttons. It also receives 8 whenever
 * the dialog is dismissed while its activity is alive, so a button press produces two calls.
 */
package co.evmetec.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import co.evmetec.sdk.R;

public class HODialogV2 extends DialogFragment implements View.OnClickListener {

    /**
     * Set by Builder.show before the dialog is shown, or restored from saved state in onCreate.
     * onCreate then reads themeRes from it.
     */
    private Options options;

    static public class Options implements Parcelable {
        public long timestamp;
        private String title;
        private String message;
        private String extraMessage;
        private String positiveText;
        private String negativeText;
        private String tableTitle; // not in use
        private String tag; // not in use
        private int themeRes;

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A new field must be
         * added to both methods at the same position, or every later value shifts.
         */
        protected Options(Parcel in) {
            title = in.readString();
            message = in.readString();
            extraMessage = in.readString();
            positiveText = in.readString();
            negativeText = in.readString();
            tableTitle = in.readString();
            tag = in.readString();
            themeRes = in.readInt();
            timestamp = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(message);
            dest.writeString(extraMessage);
            dest.writeString(positiveText);
            dest.writeString(negativeText);
            dest.writeString(tableTitle);
            dest.writeString(tag);
            dest.writeInt(themeRes);
            dest.writeLong(timestamp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static field by name to rebuild Options from a Parcel, as happens
         * in getParcelable in onCreate.
         */
        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel in) {
                return new Options(in);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };

        public Options() {
        }
    }

    /**
     * message2View and tableTitleView are null on layouts that lack them. onCreateView uses both
     * buttons without checks, so every dialog layout must contain them.
     */
    public static class ViewHolder {
        public View root;
        public TextView titleView;
        public TextView messageView;
        public TextView message2View;
        public Button positiveButton;
        public Button negativeButton;
        public TextView tableTitleView;

        public ViewHolder(View root) {
            this.root = root;
            titleView = root.findViewById(R.id.ho_alert_dialog_v2_title);
            messageView = root.findViewById(R.id.ho_alert_dialog_v2_message);
            message2View = root.findViewById(R.id.ho_alert_dialog_v2_message2);
            positiveButton = root.findViewById(R.id.ho_alert_dialog_v2_button_positive);
            negativeButton = root.findViewById(R.id.ho_alert_dialog_v2_button_negative);
            tableTitleView = root.findViewById(R.id.ho_alert_dialog_v2_table_title);
        }
    }

    static public class Builder {
        private Context context;
        private Options options;

        /**
         * A themeRes of 0 makes onCreate fall back to the EvmeTecDialog style.
         */
        public Builder(Context context, @StyleRes int themeRes) {
            this.context = context;
            options = new Options();
            options.themeRes = themeRes;
        }

        /**
         * This overload takes ready text, while the int overload below resolves a string resource.
         * Both write the same field, so the later call wins.
         */
        public Builder setMessage(String message) {
            options.message = message;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textRes) {
            options.negativeText = context.getString(textRes);
            return this;
        }

        public Builder setPositiveButton(int textRes) {
            options.positiveText = context.getString(textRes);
            return this;
        }

        public Builder setTitle(@StringRes int textRes) {
            options.title = context.getString(textRes);
            return this;
        }

        public Builder setMessage(@StringRes int textRes) {
            options.message = context.getString(textRes);
            return this;
        }

        /**
         * Creates a new dialog on each call, sharing this Builder's Options. The tag passed here
         * is what the listener receives from getTag().
         */
        public void show(FragmentManager fm, String tag, ResultListener resultListener) {
            HODialogV2 dialog = new HODialogV2();
            dialog.setOptions(options);
            dialog.setListener(resultListener);
            dialog.show(fm, tag);
        }
    }

    /**
     * The result codes passed to onOptionSelected. onDismiss adds a third code, 8.
     */
    public static int POSITIVE_BUTTON_CLICKED = 1;
    public static int NEGATIVE_BUTTON_CLICKED = 2;
    private ViewHolder viewHolder;
    private ResultListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (listener != null) {
            // Clicks are matched by view id against the two buttons. A click on any other view
            // gives no result code but still dismisses the dialog.
            if (id == viewHolder.positiveButton.getId()) {
                listener.onOptionSelected(getTag(), POSITIVE_BUTTON_CLICKED);
            } else if (id == viewHolder.negativeButton.getId()) {
                listener.onOptionSelected(getTag(), NEGATIVE_BUTTON_CLICKED);
            }
        }
        // dismiss() also leads to onDismiss, so after a button the listener hears the button code
        // and then 8, for example 1 followed by 8.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation options comes from setOptions. After recreation it comes only from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            options = savedInstanceState.getParcelable("options");
        }
        if (options.themeRes == 0) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.EvmeTecDialog);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, options.themeRes);
        }
    }

    public interface ResultListener {

        void onOptionSelected(String tag, int optionId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title and makes the window background transparent, so only the inflated
        // layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView;
        // A non-null extraMessage selects the layout with a second message line. On the other
        // layout message2View is null, which bindOptions checks for.
        if(options != null && options.extraMessage != null) {
            contentView = inflater.inflate(R.layout.ho_alert_dialog_v2_extra_line, container, false);
        } else {
            contentView = inflater.inflate(R.layout.ho_alert_dialog_v2, container, false);
        }
        viewHolder = new ViewHolder(contentView);
        viewHolder.positiveButton.setOnClickListener(this);
        viewHolder.negativeButton.setOnClickListener(this);
        bindOptions();
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skips the dismissed callback while the activity is being destroyed, so only dismissals
        // during a live activity report 8.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (listener != null) {
                // 8: dialog dismissed
                listener.onOptionSelected(getTag(), 8);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only options is saved. The listener does not survive recreation and remains null unless
        // set again.
        outState.putParcelable("options", options);
    }

    private void setTextView(String text, TextView view) {
        view.setText(text);
    }

    /**
     * A null label hides the button with GONE, so it takes up no space. Otherwise the button is
     * shown with the text and wired to this fragment's onClick.
     */
    private void setButtonText(String text, Button button) {
        if (text != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
            button.setText(text);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void bindOptions() {
        if (options != null) {
            setTextView(options.title, viewHolder.titleView);
            setTextView(options.message, viewHolder.messageView);
            if(viewHolder.message2View != null) {
                setTextView(options.extraMessage, viewHolder.message2View);
            }
            setButtonText(options.positiveText, viewHolder.positiveButton);
            setButtonText(options.negativeText, viewHolder.negativeButton);
        }
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    private void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
