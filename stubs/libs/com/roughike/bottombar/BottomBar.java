package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// Stand-in for the BottomBar library (not the real one): a horizontal LinearLayout whose child views are the
// tabs. A tab click or selectTabAtPosition selects another tab and reports its id; the selected tab is opaque,
// the others faded.
public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;
    private int current;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> selectTabAtPosition(position, true));
        }
        showSelection();
    }

    /**
     * The animate argument is ignored here. The library animates the tab change when it is true.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position == current) return;
        current = position;
        showSelection();
        if (listener != null) listener.onTabSelected(getChildAt(current).getId());
    }

    // Reports the current tab at once.
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        listener.onTabSelected(getChildAt(current).getId());
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setAlpha(i == current ? 1f : 0.5f);
    }
}
