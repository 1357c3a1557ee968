/*
 * A date-selection dialog that wraps a DatePicker inflated from a layout and reports the chosen
 * date through a standard OnDateSetListener. Each constructor inflates the picker. showDatePicker
 * then sets the buttons, the listener, the upper limit and the starting date before showing the
 * dialog. OK reads the picker, announces the date for accessibility and calls the listener, while
 * Cancel cancels the dialog.
 */
package co.evmetec.profilelibrary.ui.main

import android.app.DatePickerDialog.OnDateSetListener
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnCancelListener
import android.content.DialogInterface.OnClickListener
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.DatePicker.OnDateChangedListener
import androidx.appcompat.app.AlertDialog
import co.evmetec.profilelibrary.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal class MyDatePickerDialog : AlertDialog, OnClickListener, OnDateChangedListener {

    private var mDatePicker: DatePicker? = null
    private var mDateSetListener: OnDateSetListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        init()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: OnCancelListener?) : super(
        context,
        cancelable,
        cancelListener
    ) {
        init()
    }

    /**
     * Runs in every constructor so that mDatePicker exists before showDatePicker. If the layout
     * lacks the datePicker view, the field stays null and the picker calls below are skipped.
     */
    private fun init() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.profile_lib_date_picker, null)

        this.mDatePicker = view.findViewById<DatePicker>(R.id.datePicker)

        setView(view)
    }

    fun showDatePicker(listener: OnDateSetListener?, defaultDate: Calendar = Calendar.getInstance()) {
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this)
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this)

        mDateSetListener = listener

        val year = defaultDate.get(Calendar.YEAR)
        val month = defaultDate.get(Calendar.MONTH)
        val dayOfMonth = defaultDate.get(Calendar.DATE)

        // Dates after the current moment cannot be picked. The limit is set before init, so it is
        // already in place when the starting date is applied.
        mDatePicker?.let { picker: DatePicker ->
            picker.maxDate = Date().time
        }

        mDatePicker?.init(year, month, dayOfMonth, this)

        mDatePicker?.let { picker: DatePicker ->

            val calendar = Calendar.getInstance()
            // This uses the same English pattern as onClick, giving the abbreviated month, the day
            // and a four-digit year whatever the device language.
            val simpleDateFormat = SimpleDateFormat("MMM, dd yyyy", Locale.ENGLISH)

            // Picker months are zero-based like Calendar's, so they pass straight through. The
            // time of day stays at the current time, which the pattern does not show.
            calendar.set(picker.year, picker.month, picker.dayOfMonth)

            val newDate = simpleDateFormat.format(calendar.time)

            AccessibilityHelper.setContentDescription(picker, newDate)
        }

        show()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Without a listener or a picker the click does nothing more, though AlertDialog's
                // own button handling still closes the dialog.
                val listener: OnDateSetListener = mDateSetListener ?: return
                val datePicker: DatePicker = mDatePicker ?: return

                // Clearing focus commits any value still being typed into the picker's fields
                // before year, month and day are read.
                datePicker.clearFocus()

                val calendar = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("MMM, dd yyyy", Locale.ENGLISH)

                calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)

                val newDate = simpleDateFormat.format(calendar.time)

                this.mDatePicker?.announceForAccessibility(newDate)

                listener.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                cancel()
            }
        }
    }

    /**
     * Re-applies the changed date through init and keeps this dialog registered as the change
     * listener.
     */
    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        this.mDatePicker?.init(year, monthOfYear, dayOfMonth, this)
    }

}
