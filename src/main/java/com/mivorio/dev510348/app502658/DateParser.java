package com.mivorio.dev510348.app502658;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the date strings that items carry: an RSS pubDate (RFC 822, e.g. "Tue, 10 Jun 2003
 * 04:00:00 GMT"), an ISO 8601 date or date-time, or a bare year.
 */
public final class DateParser {

    /** Tried in order; the first that reads the string wins. */
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm z",
        "d MMM yyyy HH:mm:ss z",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd",
        "yyyy",
    };

    private DateParser() {
    }

    /** The date, or null when the string is in none of the known forms. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(s);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
