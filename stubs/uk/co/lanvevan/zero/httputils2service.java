// Stand-in for the toolkit's HTTP service library module, compiled into the app package: runs a job's
// GET with HttpURLConnection on a worker thread (basic auth when the job has a user or password), saves
// the body to a temp file in the cache dir, then raises jobdone on the job's target on the main thread.
// Plain code here, not an Android service. Own code, written from this app's callers.
package uk.co.lanvevan.zero;

import android.util.Base64;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class httputils2service {
    private static int taskCounter;

    public static String _process_globals() throws Exception {
        return "";
    }

    public static void _submitjob(BA _ba, httpjob _job) throws Exception {
        taskCounter++;
        final String file = new java.io.File(_ba.getContext().getCacheDir(), "httpjob" + taskCounter).getAbsolutePath();
        final String link = _job._link;
        final String user = _job._username;
        final String password = _job._password;
        new Thread(() -> {
            boolean success = false;
            String error = "";
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(link).openConnection();
                try {
                    if (!user.isEmpty() || !password.isEmpty()) {
                        con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                                (user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                    }
                    int code = con.getResponseCode();
                    if (code >= 200 && code < 300) {
                        try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            copy(in, out);
                        }
                        success = true;
                    } else {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        InputStream in = con.getErrorStream();
                        if (in != null) {
                            try (InputStream e = in) {
                                copy(e, body);
                            }
                        }
                        // The message joins the status code, the reason and the error body.
                        // HttpUtils2Service differs: it gives the error body alone, or the reason
                        // when the body is empty.
                        error = code + " " + con.getResponseMessage() + " " + body.toString("UTF-8");
                    }
                } finally {
                    con.disconnect();
                }
            } catch (Exception e) {
                error = e.toString();
            }
            final boolean ok = success;
            final String message = error;
            BA.handler.post(() -> complete(_job, file, ok, message));
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** On the main thread: the job's result, then jobdone on its target with the job as sender. */
    private static void complete(httpjob _job, String file, boolean success, String error) {
        _job._tempfile = file;
        _job._success = success;
        _job._errormessage = error;
        BA target;
        if (_job._target instanceof B4AClass) {
            target = ((B4AClass) _job._target).getBA();
        } else {
            try {
                target = (BA) ((Class<?>) _job._target).getField("processBA").get(null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        // jobdone is raised at once through the target's BA, unlike HttpUtils2Service, which uses
        // CallSubDelayed2 and so holds the event for a paused activity until it resumes.
        target.raiseEvent(_job, "jobdone", _job);
    }
}
