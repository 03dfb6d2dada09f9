// Stand-in for the toolkit's state manager library module, compiled into the app package as a code
// module: named settings (text values) kept in a file in the internal dir. Own code, written from this
// app's callers.
package uk.co.lanvevan.zero;

import anywheresoftware.b4a.BA;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class statemanager {
    private static final String FILE_NAME = "settings.properties";
    /** The settings, read from the file on first use. */
    private static Properties settings;

    public static String _process_globals() throws Exception {
        settings = null;
        return "";
    }

    private static Properties load(BA _ba) throws Exception {
        if (settings == null) {
            settings = new Properties();
            java.io.File f = new java.io.File(_ba.getContext().getFilesDir(), FILE_NAME);
            if (f.exists()) {
                try (FileInputStream in = new FileInputStream(f)) {
                    settings.load(in);
                }
            }
        }
        return settings;
    }

    public static String _getsetting(BA _ba, String _key, String _defaultvalue) throws Exception {
        return load(_ba).getProperty(_key, _defaultvalue);
    }

    /** Changes the setting in memory; _savesettings writes it to the file. */
    public static String _setsetting(BA _ba, String _key, String _value) throws Exception {
        load(_ba).setProperty(_key, _value);
        return "";
    }

    public static String _savesettings(BA _ba) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new java.io.File(_ba.getContext().getFilesDir(), FILE_NAME))) {
            load(_ba).store(out, null);
        }
        return "";
    }
}
