package com.ixneren.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
  /** A "yyyy-MM-dd" date at midnight UTC; IllegalArgumentException when it is not one. */
  public static Date parseDate(String date, Locale locale) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      return format.parse(date);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Bad date: " + date, e);
    }
  }

  /** A duration as "1h 02m 03.456s", "2m 03.456s" or "3.456s". */
  public static String formatDuration(Locale locale, long millis) {
    long hours = millis / 3600000L;
    long minutes = millis / 60000L % 60;
    double seconds = millis % 60000L / 1000.0;
    if (hours > 0) {
      return String.format(locale, "%dh %02dm %06.3fs", hours, minutes, seconds);
    }
    if (minutes > 0) {
      return String.format(locale, "%dm %06.3fs", minutes, seconds);
    }
    return String.format(locale, "%.3fs", seconds);
  }
}
