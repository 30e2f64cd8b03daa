/*
 * Static helpers that join strings and values with Java's + operator, so a null String or Object
 * argument becomes the text "null".
 */
package text;

/**
 * Small string joins.
 */
public final class StringUtils {
    public static String wrap(String start, String middle, char end) {
        return start + middle + end;
    }

    public static String concat(String text, Object value) {
        return text + value;
    }

    public static String concatTextNumber(String text, int number) {
        return text + number;
    }

    public static String concatNumberText(int number, String text) {
        return number + text;
    }
}
