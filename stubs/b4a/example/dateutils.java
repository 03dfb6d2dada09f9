// Stand-in for the toolkit's date utilities library module, compiled into the app package as a code
// module. The app only declares it; nothing of it is called. Own code.
package b4a.example;

public class dateutils {

    /**
     * Only the globals hook exists here; none of the library's date functions do.
     */
    public static String _process_globals() throws Exception {
        return "";
    }
}
