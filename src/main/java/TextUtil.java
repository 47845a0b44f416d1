/**
 * Generic utility routines for text
 */
public final class TextUtil {

    /**
     *
     * @param str string [0..9] to parse
     * @return a parsed integer, or 0 if it cannot be parsed
     */
    public static int parseIntOrZero(String str) {
        try {
            // null, an empty string or a non-digit string gives 0. A leading minus sign is
            // accepted.
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Removes tailing part of the string.
     *
     * @param string not null
     * @param delimiter delimiter to search for
     *
     * @return a string which contains all the characters of this string that
     *      precede that string, not including the indicated character.
     *      If no match found, empty string is returned.
     */
    public static String substringBefore(String string, String delimiter) {
        try {
            // An absent delimiter makes indexOf return -1, so substring throws and "" is returned.
            // An empty delimiter also gives "".
            return string.substring(0, string.indexOf(delimiter));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Removes preceding part of the string.
     *
     * @param string not null
     * @param delimiter delimiter to search for
     *
     * @return a string which contains all the characters of this string that
     *      follow after that string, not including the indicated character.
     */
    public static String substringAfter(String string, String delimiter) {
        try {
            // When the delimiter is absent, the result starts at delimiter.length()-1. For
            // example, "abc" with "x" gives "abc". A null string gives "".
            return string.substring(string.indexOf(delimiter) + delimiter.length());
        } catch (Exception e) {
            return "";
        }
    }

    private static int fillIndex, fillLength;

    /**
     * Sets the specified Object as the value of every element in provided
     * array.
     *
     * @param array array to fill, not null
     * @param filler filler
     * @return the array
     */
    public static String[] fillArray(String[] array, String filler) {
        // The loop counters are static fields shared by every call. The array is filled in place
        // and returned as the same instance.
        fillLength = array.length;
        for (fillIndex = 0; fillIndex < fillLength; fillIndex++) {
            array[fillIndex] = filler;
        }
        return array;
    }

    /**
     *
     * @param left first int to compare
     * @param right second int to compare
     * @return the larger of left and right.
     */
    public static int max(int left, int right) {
        // When the two values are equal, right is returned, which is the same value.
        if (left > right) {
            return left;
        } else {
            return right;
        }
    }

    /**
     * @param stringValue may be null
     * @return true if the object argument is not null nor empty
     */
    public static boolean isNotEmpty(String stringValue) {
        if (stringValue != null && stringValue.length() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
