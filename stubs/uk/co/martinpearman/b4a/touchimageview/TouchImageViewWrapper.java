// Stand-in for the TouchImageView library: an ImageView drawn through a matrix, which the user can
// zoom with two fingers and move with one while touch is enabled.
// Own code, written from this app's callers.
package uk.co.martinpearman.b4a.touchimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ViewWrapper;

public class TouchImageViewWrapper extends ViewWrapper<ImageView> {
    private final Matrix matrix = new Matrix();
    private boolean touchEnabled;
    private float lastX;
    private float lastY;

    @Override
    protected ImageView createView(Context context) {
        final ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        final ScaleGestureDetector zoom = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        // The zoom has no bounds in this stub, unlike TouchImageView, whose scale
                        // stays between its MinScale and MaxScale.
                        matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                        iv.setImageMatrix(matrix);
                        return true;
                    }
                });
        iv.setOnTouchListener((v, e) -> {
            if (!touchEnabled) {
                return false;
            }
            zoom.onTouchEvent(e);
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1 && !zoom.isInProgress()) {
                matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
                iv.setImageMatrix(matrix);
            }
            lastX = e.getX();
            lastY = e.getY();
            return true;
        });
        return iv;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Shows the bitmap at its own size from the view's corner, until it is scaled. */
    public void SetBitmap(BA ba, Bitmap bitmap) {
        matrix.reset();
        getObject().setImageMatrix(matrix);
        getObject().setImageBitmap(bitmap);
    }

    /** Maps the src part of the bitmap onto dest in the view; scaleToFit is FILL, START, CENTER or END. */
    public void ScaleSrcRectToDestRect(Rect src, Rect dest, String scaleToFit) {
        matrix.setRectToRect(new RectF(src), new RectF(dest), Matrix.ScaleToFit.valueOf(scaleToFit));
        getObject().setImageMatrix(matrix);
    }
}
