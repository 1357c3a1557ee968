/*
 * Shows a date picker that starts on today and forbids later dates. It reports the picked day to
 * its parent fragment as epoch milliseconds, with hour, minute and second set to zero. The parent
 * must implement DateSelectionListener, because onAttach casts it, and the listener is dropped on
 * detach. An optional "title" argument sets the dialog title.
 */
package co.evmetec.sdk.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateSelectionListener listener;
    private String title;


    public DatePickerFragment() { }

    public static DatePickerFragment newInstance() {
        return new DatePickerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the parent does not implement the interface; with no parent
        // fragment, the listener is null.
        listener = (DateSelectionListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final Calendar today = Calendar.getInstance();
        // The month is zero-based as Calendar returns it, which is the form DatePickerDialog
        // expects.
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), 0, this, year, month, day);
        // The max date is the current moment, so today stays selectable but no later day can be
        // chosen.
        dpd.getDatePicker().setMaxDate(today.getTimeInMillis());
        if(title != null)
            dpd.setTitle(title);
        return dpd;
    }

    /**
     * User selected a date
     */
    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        Calendar date = null;
        date = Calendar.getInstance();
        date.set(year, month, day);

        date = Calendar.getInstance();
        // Sets the hour of day, minute and second to zero; for example, picking 5 March yields
        // that day's 00:00:00 in the device time zone.
        date.set(year, month, day, 0, 0, 0);

        listener.onDateSelected(date.getTimeInMillis());
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DateSelectionListener {
        void onDateSelected(final long date);
    }
}
