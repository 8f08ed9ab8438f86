/*
 * String helpers for parsing data text: a split on one character that trims and drops empty parts,
 * extraction of double-quoted substrings with \" escapes, a literal replace-all, and an int parse
 * that falls back to a default and accepts hex after an 'x'.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil {
    /**
     * Returns null for null input, or when every piece is empty after trimming. With no delimiter
     * present, it returns the whole string, untrimmed, as the only element. Example: "a, ,b,"
     * split on ',' gives ["a", "b"].
     */
    public static final String[] splitByChar(String str, char delimiter) {
        if (str == null) {
            return null;
        }
        int start = 0;
        Vector v = new Vector();
        int end = str.indexOf(delimiter);
        if (end < 0) {
            return new String[] { str };
        }
        while (end >= 0) {
            String section = str.substring(start, end).trim();
            if (section.length() > 0) {
                v.addElement(section);
            }
            start = end + 1;
            end = str.indexOf(delimiter, start);
        }
        if (start <= str.length() - 1) {
            String last = str.substring(start).trim();
            if (last.length() > 0) {
                v.addElement(last);
            }
        }
        String[] result = null;
        if (v.size() > 0) {
            result = new String[v.size()];
            v.copyInto(result);
        }
        return result;
    }

    /**
     * Only text inside quotes is kept, and a quote right after a backslash does not end the
     * string. Example: x"ab"y"c\"d" gives ["ab", "c\"d"] with the escape turned into a plain
     * quote. An unclosed final quote is dropped.
     */
    public static final String[] splitQuoted(String str) {
        Vector v = new Vector();
        boolean inQuotes = false;
        char lastChar = 0;
        String current = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '"' && lastChar != '\\') {
                inQuotes = !inQuotes;
                if (!inQuotes) {
                    v.addElement(replaceAll(current, "\\\"", "\""));
                }
                current = "";
            } else {
                current = current + ch;
            }
            lastChar = ch;
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * The search resumes after the inserted text, so a replacement that contains the target does
     * not loop. Example: ("aa", "a", "ba") → "baba".
     */
    public static final String replaceAll(String source, String target, String replacement) {
        int index = source.indexOf(target);
        while (index >= 0) {
            source = source.substring(0, index) + replacement + source.substring(index + target.length(),
                    source.length());
            index = source.indexOf(target, index + replacement.length());
        }
        return source;
    }

    /**
     * Any exception, including from null input, gives the default. Example: "0x1F" → 31 and
     * "-0x10" → -16, while "x5" has its 'x' at index 0, so it is parsed as decimal, fails and
     * gives the default.
     */
    public static final int parseIntOrDefault(String str, int defaultValue) {
        try {
            // text after an 'x' is read as hexadecimal
            int xIndex = str.toLowerCase().indexOf('x');
            if (xIndex > 0) {
                return Integer.parseInt((str.charAt(0) == '-' ? "-" : "") + str.substring(xIndex + 1), 16);
            }
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
