// Stand-in for the toolkit's File module: files in the app's assets, internal storage, external storage
// and behind content URIs (dir ContentDir, the URI string as the file name). Own code, written from this
// app's callers.
package anywheresoftware.b4a.objects.streams;

import android.net.Uri;
import android.os.Environment;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class File {
    private static final String AssetsDir = "AssetsDir";
    public static final String ContentDir = "ContentDir";

    public static String getDirAssets() {
        return AssetsDir;
    }

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().getAbsolutePath();
    }

    public static boolean getExternalWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean getExternalReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean Exists(String dir, String fileName) {
        // Assets take the java.io.File path here too, so a file in the assets is reported as
        // missing; the toolkit's File.Exists looks the name up among the app's assets instead.
        return new java.io.File(dir, fileName).exists();
    }

    public static boolean Delete(String dir, String fileName) {
        return new java.io.File(dir, fileName).delete();
    }

    public static void MakeDir(String parent, String dir) {
        new java.io.File(parent, dir).mkdirs();
    }

    /** The names of the files and folders in dir. */
    public static List ListFiles(String dir) throws IOException {
        // A listing of the assets fails here with an IOException, because AssetsDir is treated as
        // an ordinary folder path, whereas the toolkit's ListFiles returns the asset names.
        String[] names = new java.io.File(dir).list();
        if (names == null) {
            throw new IOException(dir + " is not a readable folder.");
        }
        List list = new List();
        list.Initialize();
        for (String name : names) {
            list.Add(name);
        }
        return list;
    }

    public static long LastModified(String dir, String fileName) {
        return new java.io.File(dir, fileName).lastModified();
    }

    public static InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
        InputStream in;
        if (AssetsDir.equals(dir)) {
            in = BA.applicationContext.getAssets().open(fileName);
        } else if (ContentDir.equals(dir)) {
            in = BA.applicationContext.getContentResolver().openInputStream(Uri.parse(fileName));
        } else {
            in = new FileInputStream(new java.io.File(dir, fileName));
        }
        InputStreamWrapper w = new InputStreamWrapper();
        w.setObject(in);
        return w;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
        OutputStream out;
        if (ContentDir.equals(dir)) {
            out = BA.applicationContext.getContentResolver().openOutputStream(Uri.parse(fileName), append ? "wa" : "wt");
        } else {
            out = new FileOutputStream(new java.io.File(dir, fileName), append);
        }
        OutputStreamWrapper w = new OutputStreamWrapper();
        w.setObject(out);
        return w;
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
        InputStreamWrapper in = OpenInput(dirSource, fileSource);
        try {
            OutputStreamWrapper out = OpenOutput(dirTarget, fileTarget, false);
            try {
                Copy2(in.getObject(), out.getObject());
            } finally {
                out.Close();
            }
        } finally {
            in.Close();
        }
    }

    /** Copies all of in to out, then closes in; out stays open. */
    public static void Copy2(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }
}
