// Stand-in for the toolkit runtime's LayoutBuilder, as the designer scripts use it: scales the views of
// a loaded layout by the screen's size (AutoScale with a scale rate).
// Own code, written from this app's callers.
package anywheresoftware.b4a.keywords;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

import java.util.Map;

public class LayoutBuilder {
    /** The screen that layouts are designed for, in dip. */
    private static final double DESIGN_WIDTH = 320;
    private static final double DESIGN_HEIGHT = 480;
    private static double scaleRate = 0.3;

    /** A view of the loaded layout, by its name in the layout. */
    public static class ViewWrapperAndAnchor {
        public final View view;

        public ViewWrapperAndAnchor(View view) {
            this.view = view;
        }
    }

    public static void setScaleRate(double rate) {
        scaleRate = rate;
    }

    /**
     * The factor for this screen: 1 on the design screen, growing with the screen's diagonal in dip,
     * by the scale rate (0 keeps every view at its size).
     */
    private static double scaleFactor() {
        DisplayMetrics dm = (BA.applicationContext != null ? BA.applicationContext.getResources()
                : Resources.getSystem()).getDisplayMetrics();
        double density = BALayout.getDeviceScale();
        double diagonal = Math.hypot(dm.widthPixels / density, dm.heightPixels / density);
        return 1 + scaleRate * (diagonal / Math.hypot(DESIGN_WIDTH, DESIGN_HEIGHT) - 1);
    }

    /** Scales each view's place, size and text size. */
    public static void scaleAll(Map<String, ViewWrapperAndAnchor> views) {
        double f = scaleFactor();
        for (ViewWrapperAndAnchor vwa : views.values()) {
            View v = vwa.view;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof BALayout.LayoutParams) {
                BALayout.LayoutParams p = (BALayout.LayoutParams) lp;
                p.left = (int) Math.round(p.left * f);
                p.top = (int) Math.round(p.top * f);
            } else if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins((int) Math.round(m.leftMargin * f), (int) Math.round(m.topMargin * f),
                        (int) Math.round(m.rightMargin * f), (int) Math.round(m.bottomMargin * f));
            }
            if (lp != null) {
                if (lp.width > 0) {
                    lp.width = (int) Math.round(lp.width * f);
                }
                if (lp.height > 0) {
                    lp.height = (int) Math.round(lp.height * f);
                }
                v.setLayoutParams(lp);
            }
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * f));
            }
        }
    }
}
