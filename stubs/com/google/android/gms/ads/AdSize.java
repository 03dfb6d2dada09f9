// Plain stand-in for the ad service's AdSize, reached by reflection from common._getadsize: a banner
// as wide as asked, and as high as a 320 x 50 banner scaled to that width, kept within 50..90 dip.
// Own code, written from this app's callers.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int widthDip;
    private final int heightDip;

    private AdSize(int widthDip, int heightDip) {
        this.widthDip = widthDip;
        this.heightDip = heightDip;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDip) {
        // The height here follows the width alone through a fixed ratio, while the ad SDK's
        // adaptive size is worked out for the device. For example, width 360 gives round(360 * 50
        // / 320) = round(56.25) = 56 dip.
        return new AdSize(widthDip, Math.max(50, Math.min(90, Math.round(widthDip * 50 / 320f))));
    }

    public int getWidthInPixels(Context context) {
        return Math.round(widthDip * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDip * context.getResources().getDisplayMetrics().density);
    }
}
