/*
 * Turns a past timestamp in seconds into a relative time string for display. relativeTimeSince
 * measures the whole seconds elapsed since the timestamp and picks a bucket: under a minute,
 * minutes, hours below twelve, then a calendar check for anything older. Minute and hour text
 * comes from localized string resources, whose pattern carries {n}, {unit} and {ago} placeholders.
 * Older posts get clock and month text built by getTime and getDateString.
 * AMDApplication.mApplicationContext must be set before any call.
 */
package com.allavo.util;

import android.content.Context;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.simple.FAQCalendar;

import java.util.Calendar;

/**
 * Helpers for formatting timestamps as human readable, relative times.
 */
public class DateHelper {

	private static final String TAG = "DateHelper";
	/**
	 * Bucket thresholds in seconds: one hour, and twelve hours via SECONDS_HOUR * 12.
	 */
	private static final int SECONDS_HOUR = 3600;
	/**
	 * Elapsed time below one day still gets a relative form, or "Yesterday" if the day of month
	 * differs.
	 */
	private static final int SECONDS_DAY = 86400;

	/*
	 * Formats a timestamp given in seconds as a time relative to now,
	 * e.g. "5 minutes ago", "Yesterday at 3:05 pm" or "Jan 4 at 9:30 am"
	 */
	public static String relativeTimeSince(long timeStampInSeconds) {
		
		Context ctxt = AMDApplication.mApplicationContext;    
		String retVal = "";
		String timeBefore = ctxt.getResources().getString(
				R.string.relative_time_pattern);
		String timeBeforePattern = ctxt.getResources().getString(
				R.string.time_before);
		String timeMinutes = ctxt.getResources()
				.getString(R.string.time_minutes);
		String timeMinute = ctxt.getResources().getString(R.string.time_minute);
		String timeHours = ctxt.getResources().getString(R.string.time_hours);
		String timeHour = ctxt.getResources().getString(R.string.time_hour);
		String timeOne = ctxt.getResources().getString(R.string.time_one);
		long currTime = Calendar.getInstance().getTimeInMillis();
		long tLong;
		// Current millis are rounded up to whole seconds first; e.g. now 1000.4 s becomes 1001, so
		// a timestamp of 940 gives 61, which is "1 minute". A timestamp in the future gives a
		// negative value and lands in the first branch.
		tLong = (long) (Math.ceil(currTime / 1000.0) - timeStampInSeconds);

		if (tLong < 60) {
			retVal = ctxt.getResources().getString(
					R.string.time_less_than_minute);
		} else if (tLong < SECONDS_HOUR) {
			// Integer division truncates: 119 s gives 1 (singular), 3599 s gives 59.
			int mins = Math.round((long) (tLong / 60));
			if (mins == 1) {
				// The trailing space after the number can double up with a space in the pattern;
				// replaceAll collapses any double space to one.
				retVal = timeBefore.replace("{n}", timeOne + " ")
						.replace("{unit}", timeMinute)
						.replace("{ago}", timeBeforePattern)
						.replaceAll("  ", " ");
			} else {
				retVal = timeBefore.replace("{n}", mins + " ")
						.replace("{unit}", timeMinutes)
						.replace("{ago}", timeBeforePattern)
						.replaceAll("  ", " ");
			}
		} else if (tLong < SECONDS_HOUR * 12) {
			int hours = Math.round((long) (tLong / 60 / 60));
			if (hours == 1) {
				retVal = timeBefore.replace("{n}", timeOne + " ")
						.replace("{unit}", timeHour)
						.replace("{ago}", timeBeforePattern)
						.replaceAll("  ", " ");
			} else {
				retVal = timeBefore.replace("{n}", hours + " ")
						.replace("{unit}", timeHours)
						.replace("{ago}", timeBeforePattern)
						.replaceAll("  ", " ");
			}
		} else {
			FAQCalendar currCal = new FAQCalendar(currTime);
			FAQCalendar postCal = new FAQCalendar(
					(long) timeStampInSeconds * 1000);

			String amPM = "am";

			// An AM_PM value of 1 is Calendar.PM.
			if (postCal.get(Calendar.AM_PM) == 1) {
				amPM = "pm";
			}
			if (tLong < SECONDS_DAY) {
				// Posted 22:00 and now 11:00 (13 h) gives "Yesterday at 10:00 pm", while posted
				// 00:30 and now 13:00 stays "12 hours ago".
				if (currCal.get(Calendar.DAY_OF_MONTH) != postCal
						.get(Calendar.DAY_OF_MONTH)) {
					retVal = "Yesterday at " + getTime(postCal, amPM);
				} else {
					int hours = Math.round((long) (tLong / 60 / 60));
					if (hours == 1) {
						retVal = timeBefore.replace("{n}", timeOne + " ")
								.replace("{unit}", timeHour)
								.replace("{ago}", timeBeforePattern)
								.replaceAll("  ", " ");
					} else {
						retVal = timeBefore.replace("{n}", hours + " ")
								.replace("{unit}", timeHours)
								.replace("{ago}", timeBeforePattern)
								.replaceAll("  ", " ");
					}
				}

			} else {
				// Anything a day or older shows month and date with no year, e.g. "Jan 4 at 9:30
				// am".
				String dateStr = getDateString(postCal.get(Calendar.MONTH));
				retVal = dateStr + " " + postCal.get(Calendar.DATE) + " at "
						+ getTime(postCal, amPM);
			}

		}
		return retVal;
	}

	/**
	 * Zero-pads minutes, and shows hour 0 as 12, e.g. "12:05 pm".
	 */
	public static String getTime(FAQCalendar postCal, String amPM) {
		String min = postCal.get(Calendar.MINUTE) + "";
		if (min.length() == 1) {
			min = "0" + min;
		}
		int hour = postCal.get(Calendar.HOUR);
		if (hour == 0) {
			hour = 12;
		}
		return hour + ":" + min + " " + amPM;
	}

	/**
	 * Maps a Calendar month constant to a three-letter English abbreviation, returning an empty
	 * string for any other value.
	 */
	private static String getDateString(int i) {
		String retVal = "";
		switch (i) {
		case Calendar.JANUARY:
			retVal = "Jan";
			break;
		case Calendar.FEBRUARY:
			retVal = "Feb";
			break;
		case Calendar.MARCH:
			retVal = "Mar";
			break;
		case Calendar.APRIL:
			retVal = "Apr";
			break;
		case Calendar.MAY:
			retVal = "May";
			break;
		case Calendar.JUNE:
			retVal = "Jun";
			break;
		case Calendar.JULY:
			retVal = "Jul";
			break;
		case Calendar.AUGUST:
			retVal = "Aug";
			break;
		case Calendar.SEPTEMBER:
			retVal = "Sep";
			break;
		case Calendar.OCTOBER:
			retVal = "Oct";
			break;
		case Calendar.NOVEMBER:
			retVal = "Nov";
			break;
		case Calendar.DECEMBER:
			retVal = "Dec";
			break;
		default:
			break;
		}
		return retVal;
	}
}
