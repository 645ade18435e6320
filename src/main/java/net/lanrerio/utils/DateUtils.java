/*
 * Turns a DatePicker's selection into a Date at local midnight, or into text in a given pattern
 * with English month and day names.
 */
package net.lanrerio.utils;

import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static Date getDateFromDatePicker(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is 00:00:00.000 of the chosen day, not the
		// current time.
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return calendar.getTime();
	}

	public static String getDateFromDateStringPicker(DatePicker datePicker, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(getDateFromDatePicker(datePicker));
	}

}
