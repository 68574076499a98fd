package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

// Stand-in for the ScratchView library (not the real one): an opaque grey cover over a 20 x 20 grid of cells.
// Touches clear the cells within a finger's reach and report the cleared share (0 to 1); onRevealed is called
// once, when half is cleared. reveal() clears it all.
public class ScratchView extends View {

    private static final int CELLS = 20;
    private final boolean[] cleared = new boolean[CELLS * CELLS];
    private final Paint cover = new Paint();
    private IRevealListener listener;
    private boolean revealed;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover.setColor(0xFFB0B0B0);
    }

    public void setRevealListener(IRevealListener listener) {
        this.listener = listener;
    }

    public void reveal() {
        Arrays.fill(cleared, true);
        changed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = 24 * getResources().getDisplayMetrics().density;
        float w = getWidth() / (float) CELLS, h = getHeight() / (float) CELLS;
        for (int i = 0; i < cleared.length; i++) {
            float dx = (i % CELLS + 0.5f) * w - event.getX(), dy = (i / CELLS + 0.5f) * h - event.getY();
            if (dx * dx + dy * dy <= r * r) cleared[i] = true;
        }
        changed();
        return true;
    }

    private void changed() {
        invalidate();
        int count = 0;
        for (boolean c : cleared) if (c) count++;
        float share = count / (float) cleared.length;
        listener.onRevealPercentChangedListener(this, share);
        if (share >= 0.5f && !revealed) {
            revealed = true;
            listener.onRevealed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) CELLS, h = getHeight() / (float) CELLS;
        for (int i = 0; i < cleared.length; i++) {
            if (!cleared[i]) canvas.drawRect(i % CELLS * w, i / CELLS * h, (i % CELLS + 1) * w, (i / CELLS + 1) * h, cover);
        }
    }

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }
}
