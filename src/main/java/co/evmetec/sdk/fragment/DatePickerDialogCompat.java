/*
 * An AlertDialog whose content view is a DatePicker inflated from a layout and started at the
 * given date. Its OK and Cancel buttons are routed to its own onClick. OK reads the picker's
 * current year, month and day and passes them to DateSetListener; Cancel cancels the dialog. The
 * picker's date is saved and restored under the keys year, month and day so it survives
 * re-creation.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import co.evmetec.sdk.R;

import java.util.Calendar;

import kotlin.NoWhenBranchMatchedException;

public class DatePickerDialogCompat extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private DatePicker datePicker;
    private DateSetListener listener;

    private int day;
    private int month;
    private int year;


    public interface DateSetListener {
        void onDateSet(DatePicker datePicker, int year, int month, int day);
    }

    public DatePickerDialogCompat(Context context, int themeResId, DateSetListener listener, int year, int month, int day) {
        this(context, themeResId, listener, null, year, month, day);
    }

    /**
     * A theme id of 0 is replaced by the resource id of the context theme's datePickerDialogTheme
     * attribute; any non-zero id is returned unchanged.
     */
    private static int resolveDialogTheme(Context context, int themeResId) {
        boolean resolveTheme = themeResId == 0;
        if (resolveTheme) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.datePickerDialogTheme, outValue, true);
            return outValue.resourceId;
        } else {
            if (resolveTheme)
                throw new NoWhenBranchMatchedException();
        }
        return themeResId;
    }

    /**
     * A non-null calendar overrides the year, month and day arguments, but the public constructor
     * always passes null, so its date arguments are used. Month is zero-based, as DatePicker
     * expects, so 0 is January.
     */
    private DatePickerDialogCompat(Context context, int themeResId, DateSetListener listener, Calendar calendar, int year, int month, int day) {
        super(context, resolveDialogTheme(context, themeResId));
        this.listener = listener;
        this.year = year;
        this.month = month;
        this.day = day;
        datePicker = (DatePicker) LayoutInflater.from(getContext()).inflate(R.layout.view_date_picker, null);

        if (calendar != null) {
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
        }


        datePicker.init(this.year, this.month, this.day, this);
        setView(datePicker);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    // Clearing focus first lets a value still being edited in the picker be
                    // applied before the date is read. With no listener set, OK just closes the
                    // dialog.
                    datePicker.clearFocus();
                    listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void onDateChanged(@NonNull DatePicker view, int year, int month, int day) {
        // Re-initialising with the new date keeps the picker at that date and keeps this dialog as
        // its change listener.
        datePicker.init(year, month, day, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the keys written by onSaveInstanceState; a missing key gives 0.
        final int year = savedInstanceState.getInt("year");

        final int month = savedInstanceState.getInt("month");

        final int day = savedInstanceState.getInt("day");

        datePicker.init(year, month, day, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();

        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());

        return state;
    }
}
