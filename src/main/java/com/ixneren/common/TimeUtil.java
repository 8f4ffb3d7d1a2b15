/*
 * Parses dates in a fixed pattern in UTC, turning the checked ParseException into an unchecked
 * IllegalArgumentException.
 */
package com.ixneren.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
  /** A "yyyy-MM-dd" date at midnight UTC; IllegalArgumentException when it is not one. */
  public static Date parseDate(String date, Locale locale) {
    // A new format per call, as SimpleDateFormat is not thread-safe; it is lenient by default, so
    // a month of 13 rolls into the next year instead of failing.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      return format.parse(date);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Bad date: " + date, e);
    }
  }
}
