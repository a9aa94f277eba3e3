/*
 * Holds a property-list date value that is set either as a Date or from text. Text whose first
 * dash-separated token is an integer is read with a fixed date-time pattern, and any other text
 * goes through the legacy Date.parse.
 */
package com.velbeno.android.xml.plist.domain;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Scanner;

public class Date extends PListObject implements IPListSimpleObject<java.util.Date> {

    private static final long serialVersionUID = 3846688440069431376L;
    private static final java.lang.String TAG = "Date";

    protected java.util.Date date;
    private SimpleDateFormat iso8601Format;

    public Date() {
        setType(PListObjectType.DATE);


        // The pattern has no zone, so times are read in the device zone, and parse stops after the
        // seconds, so a trailing 'Z' is not read.
        iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    @Override
    public java.util.Date getValue() {
        return date;
    }

    @Override
    public void setValue(java.util.Date val) {
        date = val;
    }

    @Override
    public void setValue(java.lang.String val) {
        // Null or empty text clears the value.
        if (val == null || val.length() < 1) {
            date = null;
        } else {
            Scanner scanner = new Scanner(val).useDelimiter("-");
            // This passes when the digits before the first dash form an integer. If parsing then
            // fails, date keeps its previous value.
            if (scanner.hasNextInt()) {
                try {
                    date = iso8601Format.parse(val);
                } catch (ParseException e) {
                    Log.e(TAG, "#setValue - error parsing val=" + val, e);
                }
            } else {
                // Date.parse throws IllegalArgumentException on text it cannot read.
                date = new java.util.Date(java.util.Date.parse(val.trim()));
            }
        }
    }

}
