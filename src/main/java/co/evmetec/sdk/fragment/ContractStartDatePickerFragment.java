/*
 * A date picker dialog for the contract start date. It gets its minimum and suggested dates from
 * the arguments and reports the pick to the parent fragment, which must implement
 * DateSelectionListener. The range runs from now to nine days ahead; when a suggestion is given,
 * the lower bound is replaced by the minimum date. The positive button label follows the selected
 * day, being set on resume and on every change. The chosen day is returned as UTC midnight in
 * milliseconds, after the dialog is dismissed.
 */
package co.evmetec.sdk.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;


import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows a DatePickerDialog to user to select contract start date.
 */
public class ContractStartDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private Date minDate;
    private Date suggestedDate;
    private DateSelectionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the parent does not implement the listener, and
        // gives null when there is no parent fragment.
        listener = (DateSelectionListener) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            suggestedDate = (Date) getArguments().getSerializable("dateSuggested");
            minDate = (Date) getArguments().getSerializable("dateMin");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog opens on today's date as read in UTC.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calNowLocal = Calendar.getInstance();
        calNowLocal.setTimeZone(tz);

        final int year = calNowLocal.get(Calendar.YEAR);
        final int month = calNowLocal.get(Calendar.MONTH);
        final int day = calNowLocal.get(Calendar.DAY_OF_MONTH);
        Calendar calMaxDate = Calendar.getInstance();
        calMaxDate.setTimeZone(tz);
        // The upper bound is nine days after the current moment.
        calMaxDate.add(Calendar.DAY_OF_MONTH, 9);


        // The onDateChanged override keeps the positive button text in step with the selected day.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), 0, this, year, month, day) {

            @Override
            public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                super.onDateChanged(view, year, month, dayOfMonth);
                SdkLog.verbose("ContractDatePicker", "onDateChanged" + dayOfMonth);
                String buttonText = formatPickedDate(year, month, dayOfMonth);
                Button button = getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null)
                    button.setText(buttonText);
            }
        };
        // Both the dialog and the fragment are made non-cancelable, so only the dialog buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // The lower bound starts five seconds before now; when a suggested date is given, minDate
        // replaces it below.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 5000);
        dialog.getDatePicker().setMaxDate(calMaxDate.getTimeInMillis());
        if (suggestedDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(tz);
            cal.setTime(suggestedDate);
            dialog.getDatePicker().updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            // minDate is read whenever a suggestion exists, so both must be supplied together, as
            // newInstance does.
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calStartWithTZ = Calendar.getInstance();
        calStartWithTZ.setTimeZone(tz);
        // Year, month and day are set at 00:00:00 in UTC. For example, picking 5 March gives 5
        // March 00:00:00 UTC.
        calStartWithTZ.set(year, month, dayOfMonth, 0, 0, 0);
        // The dialog is dismissed before the callback, so the listener can open a new picker under
        // the same tag.
        dismissAllowingStateLoss();
        listener.onStartDateSelected(calStartWithTZ.getTimeInMillis());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the dialog does not keep the parent fragment alive.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialog buttons exist only once the dialog is shown, so styling waits until resume.
        updateDialogButton();
    }

    public static ContractStartDatePickerFragment newInstance(Date dateMin, Date dateSuggested) {
        ContractStartDatePickerFragment result = new ContractStartDatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("dateMin", dateMin);
        args.putSerializable("dateSuggested", dateSuggested);
        result.setArguments(args);
        return result;
    }


    /**
     * Uses a local-zone calendar. A day that DateUtils reports as today gets the "today" label;
     * any other day gets the day/month format.
     */
    private String formatPickedDate(int year, int month, int dayOfMonth) {
        Calendar calNowLocal = Calendar.getInstance();
        calNowLocal.set(year, month, dayOfMonth);
        String text;
        if (DateUtils.isToday(calNowLocal.getTimeInMillis())) {
            text = getString(R.string.rksdk_contract_picker_positive_action_start_date_today);
        } else {
            text = getString(R.string.rksdk_contract_picker_positive_action_start_date_format,
                    formatDayMonth(month, dayOfMonth));
        }
        return text;
    }

    private String formatDayMonth(int month, int dayOfMonth) {
        // The month is zero-based, so month 2 and day 5 give "5/3".
        return String.format(Locale.ENGLISH, "%s/%s", dayOfMonth, month + 1);
    }

    private void updateDialogButton() {
        DatePickerDialog dialog = (DatePickerDialog) getDialog();
        if (dialog == null) return;
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.rk_sdk_colorPrimary, null));
        positiveButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.rk_text_white, null));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.rk_sdk_colorPrimary, null));

        String buttonText = formatPickedDate(dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth());
        positiveButton.setText(buttonText);

        // The padding of 16 dp is converted for the screen density.
        int sixteenDpToPixels = dpToPixels(16f, getContext());
        positiveButton.setPadding(sixteenDpToPixels, sixteenDpToPixels, sixteenDpToPixels, sixteenDpToPixels);
    }

    public static int dpToPixels(final float dp, final Context context) {
        // 160 dpi is the baseline density, so 16 dp at 480 dpi gives 16 × 3 = 48 pixels.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Implemented by the parent fragment to receive the chosen start as UTC midnight milliseconds.
     */
    public interface DateSelectionListener {
        void onStartDateSelected(long selectedDate);
    }
}
