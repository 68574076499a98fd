/*
 * Draws a count badge whose size follows the drawable's bounds. setCount stores the number and
 * asks the host to redraw. Alpha and the colour filter are always applied to both paints together.
 */
package com.daldelin.www.finacri;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A red circle holding the count in white, drawn at the top right of its bounds; nothing at 0.
 */
public class BadgeDrawable extends Drawable {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public BadgeDrawable(Context context) {
        circlePaint.setColor(ContextCompat.getColor(context, R.color.red));
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.count = count;
        // Without invalidateSelf, the old count would stay on screen until something else triggers
        // a redraw.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count == 0) {
            return;
        }
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side. For 48×32 bounds it is 8, the centre sits 8
        // px in from the right and top edges, and the text size is 9.6 px.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        textPaint.setTextSize(radius * 1.2f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the digits vertically on cy.
        canvas.drawText(String.valueOf(count), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because everything outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
