/*
 * Formats a count for display: values below 10000 stay plain digits, larger ones become
 * ten-thousands with one decimal and a w suffix.
 */
package com.soldaren.template.ui.base;

import java.util.Locale;

public class Util {

    public static String convertToWCount(int num) {
        if (num >= 10000) {
            // Uses the default locale, so the decimal separator may vary; for example 12345
            // becomes 1.2w and 10000 becomes 1.0w.
            String d = String.format(Locale.getDefault(), "%.1f", (float) num / 10000);
            return d + "w";
        } else {
            return String.valueOf(num);
        }
    }
}
