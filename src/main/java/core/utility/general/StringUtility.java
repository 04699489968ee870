/*
 * Null-safe blank check: null or whitespace-only strings count as empty.
 */
package core.utility.general;

import android.text.TextUtils;

public class StringUtility {

    /**
     * " a " trims to "a", so it returns false.
     */
    public static boolean isEmpty(String strIn) {
        if (strIn == null) return true;

        // remove white space
        strIn = strIn.trim();

        return strIn.isEmpty() || TextUtils.isEmpty(strIn) || strIn.equals("") || strIn.length() <= 0;
    }
}
