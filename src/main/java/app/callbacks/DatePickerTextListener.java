/*
 * Writes the date chosen in a DatePickerDialog into an EditText as day/month/year, with day and
 * month padded to two digits.
 */
package app.callbacks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;


public final class DatePickerTextListener implements DatePickerDialog.OnDateSetListener {
    public final EditText editText;

    public DatePickerTextListener(final EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onDateSet(final DatePicker datePicker, final int n, final int n2, final int n3) {
        final StringBuilder sb = new StringBuilder();
        sb.append(kotlin.text.StringsKt.padStart(String.valueOf(n3), 2, '0'));
        sb.append("/");
        // DatePicker months are zero-based, so 1 is added. For example, day 5 of month index 0
        // becomes "05/01/" followed by the year, and the year is written unpadded.
        sb.append(kotlin.text.StringsKt.padStart(String.valueOf(n2 + 1), 2, '0'));
        sb.append("/");
        sb.append(n);
        this.editText.setText((CharSequence)sb.toString());
    }
}
