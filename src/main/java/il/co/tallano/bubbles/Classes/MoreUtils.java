package il.co.tallano.bubbles.Classes;

public class MoreUtils {

    //==============================================================================================
    // The text between the first start and the next end after it; empty when either is missing.
    public static String getSubString(String text, String start, String end) {
        // The end is searched only from after the start, so an end that also occurs earlier is
        // skipped: ("a]b[c]d", "[", "]") gives "c".
        if (text == null) {
            return "";
        }
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        // A match of the end that overlaps the start is not used, since the search begins past it.
        int to = text.indexOf(end, from);
        if (to < 0) {
            return "";
        }
        return text.substring(from, to);
    }
}
