package com.renvalin.fateyandroid.utils;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Text and date helpers. Date patterns are SimpleDateFormat patterns in the default time zone.
 */
public class StringUtil {

    private static final String LOGIN_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String PASS_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Sets the text, showing "" for null.
     */
    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    /**
     * The trimmed text of a field.
     */
    public static String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * True when the field holds nothing but white space.
     */
    public static boolean isEmpty(TextView textView) {
        return getText(textView).isEmpty();
    }

    /**
     * The HTML rendered as styled text; "" for null.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String convertDateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String convertCalendarToString(Calendar calendar, String pattern) {
        if (calendar == null) {
            return "";
        }
        return convertDateToString(calendar.getTime(), pattern);
    }

    /**
     * The parsed date, or null when the text is null or does not match the pattern.
     */
    public static Date convertStringToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The parsed date as a Calendar, or null when it does not parse.
     */
    public static Calendar convertStringToCalendar(String text, String pattern) {
        Date date = convertStringToDate(text, pattern);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * to - from, in whole units (truncated).
     */
    public static int getDateDiff(Date from, Date to, TimeUnit unit) {
        return (int) unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Whole years from first to last, as an age is counted: one less when last falls before the
     * anniversary of first.
     */
    public static int getDiffYears(Calendar first, Calendar last) {
        int diff = last.get(Calendar.YEAR) - first.get(Calendar.YEAR);
        if (last.get(Calendar.MONTH) < first.get(Calendar.MONTH)
                || (last.get(Calendar.MONTH) == first.get(Calendar.MONTH)
                && last.get(Calendar.DAY_OF_MONTH) < first.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }

    /**
     * The same day at midnight.
     */
    public static Date removeTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A new random unique id.
     */
    public static String randomString() {
        return UUID.randomUUID().toString();
    }

    /**
     * A random login id for a new account: 12 lower-case letters and digits.
     */
    public static String randomLoginId() {
        return random(LOGIN_CHARS, 12);
    }

    /**
     * A random password for a new account: 10 letters and digits.
     */
    public static String randomLoginPass() {
        return random(PASS_CHARS, 10);
    }

    private static String random(String chars, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }
}
