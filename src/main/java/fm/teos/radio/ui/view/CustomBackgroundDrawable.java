package fm.teos.radio.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CustomBackgroundDrawable extends Drawable {

    private Paint paint = new Paint();
    private float margin;
    private float marginTop;
    private float cornerRadius;

    public CustomBackgroundDrawable(float margin, float marginTop, float cornerRadius) {
        this.margin = margin;
        this.marginTop = marginTop;
        this.cornerRadius = cornerRadius;
        // The fill has alpha 0, so only the shadow layer shows, set up by setAlpha.
        paint.setARGB(0, 255, 255, 255);
        setAlpha(255);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Inset by margin on the left, right and bottom and by marginTop on top, leaving room for
        // the blur. For example, bounds 200x100 with margin 8 and marginTop 4 give the rect (8, 4,
        // 192, 92).
        canvas.drawRoundRect(new RectF(margin, marginTop, getBounds().width() - margin, getBounds().height() - margin), cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The fill stays transparent; alpha scales the shadow, which is all that shows. Its blur
        // radius equals margin, and it is offset 3px downward; at full alpha it is #4c000000.
        paint.setShadowLayer(margin, 0f, 3f, Color.argb(0x4c * alpha / 255, 0, 0, 0));
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
