/*
 * First step of picking a date and time for a user. It writes the chosen date into a shared
 * calendar, then opens a 24-hour time picker. That picker's listener receives the same calendar,
 * the current time, the activity, the user, the second calendar and the stored millisecond value.
 */
package app.callbacks;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import com.jalritra.plus.UserAdminActivity;
import com.jalritra.plus.repository.AdminUser;

import java.util.Calendar;

/** Date picked: chain into the time picker. */
public final class UserDatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final Calendar dateCalendar;
    public final UserAdminActivity activity;
    public final AdminUser user;
    public final Calendar timeCalendar;
    public final long scheduledMillis;

    public UserDatePickedListener(Calendar dateCalendar, UserAdminActivity activity, AdminUser user, Calendar timeCalendar, long scheduledMillis) {
        this.dateCalendar = dateCalendar;
        this.activity = activity;
        this.user = user;
        this.timeCalendar = timeCalendar;
        this.scheduledMillis = scheduledMillis;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        Calendar dateCal = this.dateCalendar;
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The picker passes the month
        // zero-based, as Calendar expects.
        dateCal.set(1, year);
        dateCal.set(2, month);
        dateCal.set(5, day);
        long nowMillis = System.currentTimeMillis();
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the time picker opens on the time
        // already held in the calendar.
        int hour = dateCal.get(11);
        int minute = dateCal.get(12);
        UserAdminActivity activity = this.activity;
        AdminUser u2 = this.user;
        Calendar timeCal = this.timeCalendar;
        long ms = this.scheduledMillis;
        PremiumTimePickerListener listener = new PremiumTimePickerListener(dateCal, nowMillis, activity, u2, timeCal, ms);
        new TimePickerDialog(activity, listener, hour, minute, true).show();
    }
}
