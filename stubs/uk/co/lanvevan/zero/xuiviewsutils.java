// Stand-in for the toolkit's views utilities library module, compiled into the app package as a code
// module. The app only declares it; nothing of it is called. Own code.
package uk.co.lanvevan.zero;

public class xuiviewsutils {

    public static String _process_globals() throws Exception {
        return "";
    }
}
