/*
 * Builds a timestamp string in the ISO 8601 layout from a Calendar's fields, with hundredths of a
 * second and a whole-hour zone offset.
 */
package za.co.brivevik.android.app;

import java.util.Calendar;

public class DateUtil {

    /**
     * Pads 0 to 9 to two digits, so 7 becomes "07"; every other value, negatives included, is
     * written as it is.
     */
    private static String twoDigit(int i) {
        if (i >= 0 && i < 10) {
            return ("0" + String.valueOf(i));
        }
        else {
            return String.valueOf(i);
        }
    }

    public static String getIso8601Date(Calendar calendar) {
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append(calendar.get(Calendar.YEAR));
        dateBuffer.append("-");
        // Calendar months start at 0, so January (0) is written as "01".
        dateBuffer.append(twoDigit(calendar.get(Calendar.MONTH) + 1));
        dateBuffer.append("-");
        dateBuffer.append(twoDigit(calendar.get(Calendar.DAY_OF_MONTH)));
        dateBuffer.append("T");
        dateBuffer.append(twoDigit(calendar.get(Calendar.HOUR_OF_DAY)));
        dateBuffer.append(":");
        dateBuffer.append(twoDigit(calendar.get(Calendar.MINUTE)));
        dateBuffer.append(":");
        dateBuffer.append(twoDigit(calendar.get(Calendar.SECOND)));
        dateBuffer.append(".");
        // Dividing milliseconds by 10 gives hundredths, so 123 ms is written as "12".
        dateBuffer.append(twoDigit(calendar.get(Calendar.MILLISECOND) / 10));
        // ZONE_OFFSET is in milliseconds, so 7,200,000 becomes 2 and ends the string with
        // "+02:00".
        int offset = calendar.get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000);
        if (offset > 0) {
            dateBuffer.append("+");
        } else {
            dateBuffer.append("-");
        }
        dateBuffer.append(twoDigit(Math.abs(offset)));
        dateBuffer.append(":00");
        return dateBuffer.toString();
    }
}
