/*
 * Gives tests a fresh app start inside one Robolectric JVM. Static fields are reset to the values
 * first recorded, the starter service is created and started, the main looper is drained, and then
 * main is set up. The reset table is built once, on the first newProcess, from every class under
 * target/classes, so that first call must come before any test changes statics. texts walks a view
 * tree to produce RunApp's printout.
 */
package uk.co.lanvevan.zero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as Android does: the starter service is created first, then the main activity. */
final class TestApp {
    /**
     * Every non-final static field mapped to its value at the first scan; shared by all tests in
     * the JVM.
     */
    private static Map<Field, Object> initialStatics;

    private TestApp() {
    }

    /** A new process: the app's static state back to its first values, then starter and main. */
    static main start() throws Exception {
        newProcess();
        startStarter();
        return Robolectric.buildActivity(main.class).setup().get();
    }

    static void startStarter() {
        // create, then startCommand with flags 0 and start id 0, then idle, so that the service's
        // posted work runs before main starts.
        Robolectric.buildService(starter.class).create().startCommand(0, 0);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device's external storage is mounted; Robolectric keeps classes loaded between tests, a real start has fresh statics. */
    static void newProcess() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The snapshot is taken only once; later calls only restore it.
        if (initialStatics == null) {
            initialStatics = new HashMap<>();
            ClassLoader loader = TestApp.class.getClassLoader();
            Path root = Paths.get("target", "classes");
            try (Stream<Path> files = Files.walk(root)) {
                // Casting the method reference to Iterable lets the stream be looped in a for
                // statement while try-with-resources still closes it.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    // uk/co/lanvevan/zero/main.class becomes uk.co.lanvevan.zero.main.class;
                    // dropping the last six characters removes .class.
                    String name = root.relativize(p).toString().replace(File.separatorChar, '.');
                    Class<?> c;
                    try {
                        // Initializing the class runs its static initializers, so the recorded
                        // values are the ones left after class setup.
                        c = Class.forName(name.substring(0, name.length() - 6), true, loader);
                    } catch (LinkageError e) {
                        // A class that fails to link is skipped, and its statics are never reset.
                        continue;
                    }
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        // Final statics can't be set by reflection and are left out, so objects
                        // they hold keep any changes.
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                            f.setAccessible(true);
                            initialStatics.put(f, f.get(null));
                        }
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
            // Values go back by reference, so a mutable object held in a static keeps whatever
            // changes were made to it.
            e.getKey().set(null, e.getValue());
        }
    }

    /** The texts of the shown text views under v, in layout order. */
    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, java.util.List<String> out) {
        // Stops at any view that is not VISIBLE, so the children of hidden or gone views are
        // skipped too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons and edit texts count because they extend TextView.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
