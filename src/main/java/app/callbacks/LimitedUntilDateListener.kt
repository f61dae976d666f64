/*
 * Turns the date chosen in the picker into the limited-until value on the admin premium screen,
 * keeping the time of day already in the shared calendar. The calendar is changed in place, so a
 * later pick starts from the time this one left. The field gets display text, plus a Firebase
 * Timestamp in its tag that holds the exact instant.
 */
package app.callbacks

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.google.firebase.Timestamp
import com.jalritra.plus.AdminPremiumConfigActivity
import java.util.Calendar

class LimitedUntilDateListener(
    private val calendar: Calendar,
    private val activity: AdminPremiumConfigActivity
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = this.calendar

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        // A time still at 00:00:00 is taken as the end of the picked day (23:59:59).
        val finalHour = if (hour == 0 && minute == 0 && second == 0) 23 else hour
        val finalMinute = if (hour == 0 && minute == 0 && second == 0) 59 else minute
        val finalSecond = if (hour == 0 && minute == 0 && second == 0) 59 else second

        // set leaves the millisecond field unchanged.
        calendar.set(year, month, dayOfMonth, finalHour, finalMinute, finalSecond)

        // The picker's month is zero-based, so month 2 shows as 03. Seconds are kept in the tag
        // but are not displayed.
        val formattedDate = String.format(
            "%02d/%02d/%04d %02d:%02d",
            dayOfMonth,
            month + 1,
            year,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE)
        )
        activity.etLimitedUntil.text = formattedDate
        activity.etLimitedUntil.tag = Timestamp(calendar.time)
    }
}
