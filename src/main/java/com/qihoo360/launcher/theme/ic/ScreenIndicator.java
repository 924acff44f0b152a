/*
 * Draws count dots in a row, centred horizontally, with the dot at index current in white and the
 * rest in grey. setCurrent repaints only when the value changes, and ThemesActivity updates it
 * from the slide view's callbacks.
 */
package com.qihoo360.launcher.theme.ic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// One mark a preview screen; the current one in another colour
public class ScreenIndicator extends View {

    int count = 0;
    int current = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrent(int current) {
        if (this.current != current) {
            this.current = current;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // The radius is a quarter of the height and the dots are 4 radii apart; with width 200,
        // height 20 and 3 dots, step is 20 and the first centre is at (200 - 40) / 2 = 80.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0xFF555555);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
