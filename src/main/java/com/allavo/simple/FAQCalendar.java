package com.allavo.simple;

import java.util.GregorianCalendar;

/**
 * A calendar in the default time zone set to the given moment.
 */
public class FAQCalendar extends GregorianCalendar {

    public FAQCalendar(long timeInMillis) {
        setTimeInMillis(timeInMillis);
    }
}
