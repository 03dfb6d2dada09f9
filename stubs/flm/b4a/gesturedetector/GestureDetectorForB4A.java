// Stand-in for the GestureDetector library: reports the touches on a view to the subs
// <prefix>_ontouch (action, x, y, event; its answer says whether the touch is taken), <prefix>_ondrag
// (deltaX, deltaY, event: the finger's move since the last one, on the screen), <prefix>_onlongpress
// (x, y, event) and <prefix>_onscroll (distanceX, distanceY, event1, event2), through Android's
// GestureDetector and an OnTouchListener. x and y are relative to the view.
// Own code, written from this app's callers.
package flm.b4a.gesturedetector;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import anywheresoftware.b4a.BA;

public class GestureDetectorForB4A {
    private float lastRawX;
    private float lastRawY;

    public void SetOnGestureListener(final BA ba, final View view, String eventPrefix) {
        final String prefix = eventPrefix.toLowerCase(BA.cul);
        // Only touch, drag, long press and scroll are raised here; the library's other gestures,
        // such as taps, double taps, flings and pinches, never come from this stub.
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                ba.raiseEvent(view, prefix + "_onlongpress", e.getX(), e.getY(), e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                ba.raiseEvent(view, prefix + "_onscroll", distanceX, distanceY, e1, e2);
                return true;
            }
        });
        view.setOnTouchListener((v, e) -> {
            Object taken = ba.raiseEvent(v, prefix + "_ontouch", e.getActionMasked(), e.getX(), e.getY(), e);
            detector.onTouchEvent(e);
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                ba.raiseEvent(v, prefix + "_ondrag", e.getRawX() - lastRawX, e.getRawY() - lastRawY, e);
            }
            lastRawX = e.getRawX();
            lastRawY = e.getRawY();
            return !(taken instanceof Boolean) || (Boolean) taken;
        });
    }
}
