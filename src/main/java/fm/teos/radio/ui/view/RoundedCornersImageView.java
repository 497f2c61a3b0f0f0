/*
 * Clips an ImageView's drawing to a rounded rectangle whose eight corner radii come from
 * setRadius. The radii start at zero, so corners stay square until set.
 */
package fm.teos.radio.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundedCornersImageView extends AppCompatImageView {

    /**
     * Static, so it is shared by every instance: setRadius on one view changes the corners of all
     * of them at their next draw.
     */
    public static float[] radius =
            new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public RoundedCornersImageView(Context context) {
        super(context);
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // An exception while building or applying the clip is printed, and the image is then drawn
        // without clipping.
        try {
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, Path.Direction.CW);
            canvas.clipPath(path);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        super.onDraw(canvas);
    }

    public void setRadius(float topLeftX, float topLeftY,
                          float topRightX, float topRightY,
                          float bottomRightX, float bottomRightY,
                          float bottomLeftX, float bottomLeftY) {
        // Values are x,y pairs clockwise from top-left, the order Path.addRoundRect takes; nothing
        // invalidates the view, so the change shows at the next redraw.
        radius = new float[]{topLeftX, topLeftY, topRightX, topRightY,
                bottomRightX, bottomRightY, bottomLeftX, bottomLeftY};
    }
}
