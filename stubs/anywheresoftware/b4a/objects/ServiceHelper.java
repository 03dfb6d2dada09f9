// Stand-in for the toolkit runtime's ServiceHelper: a service module's helper, and StarterHelper, which
// starts the starter service from its receiver and queues the work that waits for it.
// Under Robolectric the host creates the starter service before the activities (the test does), so the
// activities need not wait for it.
// Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    /** Process-wide set-up of services: nothing is needed here. */
    public static void init() {
    }

    /** Takes the service out of the foreground. */
    public void StopAutomaticForeground() {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static class StarterHelper {
        private static final ArrayList<Runnable> waitForLayouts = new ArrayList<>();

        public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground,
                Class<?> baClass) {
            // Always a plain start here: foreground and baClass are not used, where the toolkit
            // can start the service in the foreground when foreground is true.
            context.startService(intent);
        }

        /** The starter is already running when an activity starts here, so its layout need not wait. */
        public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout,
                boolean service) {
            // Always true, and waitForLayout is never queued here, so runWaitForLayouts only runs
            // what addWaitForLayout added.
            return true;
        }

        /** Runs the start at once. */
        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            waitForLayouts.add(r);
        }

        public static void removeWaitForLayout() {
            if (!waitForLayouts.isEmpty()) {
                waitForLayouts.remove(0);
            }
        }

        /** Runs what waited for the starter service to be created. */
        public static void runWaitForLayouts() {
            for (Runnable r : new ArrayList<>(waitForLayouts)) {
                r.run();
            }
        }

        /** The intent that started the service: the receiver's own intent when it passed one. */
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
            Intent original = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
            return (IntentWrapper) AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(),
                    original != null ? original : intent);
        }
    }
}
