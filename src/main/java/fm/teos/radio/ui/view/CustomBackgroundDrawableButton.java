package fm.teos.radio.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CustomBackgroundDrawableButton extends Drawable {

    private Paint paint = new Paint();
    private float radius;
    private float backgroundOffset;

    public CustomBackgroundDrawableButton(float radius, float backgroundOffset) {
        this.radius = radius;
        this.backgroundOffset = backgroundOffset;
        paint.setARGB(0, 255, 255, 255);
        setAlpha(255);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Centred at (offset, offset), so the bounds need 2 * backgroundOffset on each side for
        // the full shadow.
        canvas.drawCircle(backgroundOffset, backgroundOffset, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The fill stays transparent; alpha scales the shadow, which is all that shows, #2b000000
        // at full alpha. The blur fills the gap between the circle and the offset. For example,
        // radius 20 and offset 28 give a blur of 8. A blur of 0 removes the shadow layer.
        paint.setShadowLayer(backgroundOffset - radius, 0f, 0f, Color.argb(0x2b * alpha / 255, 0, 0, 0));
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
