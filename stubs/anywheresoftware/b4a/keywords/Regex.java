// Stand-in for the toolkit runtime's Regex keyword: splitting text by a pattern.
// Own code, written from this app's callers.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    public static String[] Split(String pattern, String text) {
        return Pattern.compile(pattern).split(text);
    }
}
