/*
 * Completes the premium expiry picker by applying the chosen time to a calendar that already holds
 * the chosen date. The resulting instant must lie between minMillis and maxCalendar. An
 * out-of-range choice shows a toast and reopens the date picker for the same user. A valid one
 * goes to the repository's updatePremiumWithExpiry, with PremiumActivationAction for success and
 * PremiumErrorCallback in mode 9 for failure.
 */
package app.callbacks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalritra.plus.UserAdminActivity;
import com.jalritra.plus.repository.AdminUser;

import java.util.Calendar;

/**
 * Validates the chosen premium expiry time and updates the user's premium status.
 */
public final class PremiumTimePickerListener implements TimePickerDialog.OnTimeSetListener {

    public final Calendar calendar;
    public final long minMillis;
    public final UserAdminActivity activity;
    public final AdminUser user;
    public final Calendar maxCalendar;
    public final long referenceMillis;

    public PremiumTimePickerListener(Calendar calendar, long minMillis, UserAdminActivity activity, AdminUser user, Calendar maxCalendar, long referenceMillis) {
        this.calendar = calendar;
        this.minMillis = minMillis;
        this.activity = activity;
        this.user = user;
        this.maxCalendar = maxCalendar;
        this.referenceMillis = referenceMillis;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Zeroing the
        // last two makes the expiry fall exactly on the picked minute.
        calendar.set(11, hourOfDay);
        calendar.set(12, minute);
        calendar.set(13, 0);
        calendar.set(14, 0);

        long expiresAt = calendar.getTimeInMillis();
        if (expiresAt < minMillis) {
            Toast.makeText(activity, "A data/hora não pode ser no passado", Toast.LENGTH_SHORT).show();
            activity.showPremiumDatePicker(user);
            return;
        }
        if (expiresAt > maxCalendar.getTimeInMillis()) {
            Toast.makeText(activity, "A data não pode exceder 1 ano a partir de hoje", Toast.LENGTH_SHORT).show();
            activity.showPremiumDatePicker(user);
            return;
        }

        long finalExpiresAt = expiresAt;
        // Whole days from the reference time to the expiry, at least one.
        int diffMillis = (int) ((finalExpiresAt - referenceMillis) / 86400000);
        if (diffMillis < 1) {
            diffMillis = 1;
        }
        activity.getRepository().updatePremiumWithExpiry(user.getUid(), true, finalExpiresAt, new PremiumActivationAction(activity, user, diffMillis, finalExpiresAt), new PremiumErrorCallback(activity, 9));
    }
}
