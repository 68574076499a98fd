/*
 * Items, centre icon and colours must be set before the first attach, because the views are built
 * once from them and the getChildCount guard skips any later rebuild. The listener is called
 * without a null check, so it must be set before any click.
 */
package com.luseen.spacenavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the SpaceNavigationView library (not the real one): a bar built in code when it is attached,
// the items (icon above name) split around a round centre button (content description "centre") whose icon is
// tinted with the active colour while pressed and the inactive one otherwise. The selected item is opaque.
public class SpaceNavigationView extends LinearLayout {

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<TextView> itemViews = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int centreIcon, activeColor, inactiveColor, selected;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    // The selection is not kept across recreation: it starts at the first item.
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
    }

    public void setCentreButtonIcon(int resId) {
        centreIcon = resId;
    }

    public void setActiveCentreButtonIconColor(int color) {
        activeColor = color;
    }

    public void setInActiveCentreButtonIconColor(int color) {
        inactiveColor = color;
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) return;
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) addCentreButton();
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i).name);
            item.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).icon, 0, 0);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> onItem(index));
            itemViews.add(item);
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelection();
    }

    private void addCentreButton() {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        TypedValue accent = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(accent.data);
        ImageView centre = new ImageView(getContext());
        centre.setBackground(circle);
        centre.setScaleType(ImageView.ScaleType.CENTER);
        centre.setImageResource(centreIcon);
        centre.setImageTintList(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{activeColor, inactiveColor}));
        centre.setContentDescription("centre");
        centre.setOnClickListener(v -> listener.onCentreButtonClick());
        addView(centre, new LayoutParams(size, size));
    }

    private void onItem(int index) {
        if (index == selected) {
            listener.onItemReselected(index, items.get(index).name);
            return;
        }
        selected = index;
        showSelection();
        listener.onItemClick(index, items.get(index).name);
    }

    private void showSelection() {
        for (int i = 0; i < itemViews.size(); i++) itemViews.get(i).setAlpha(i == selected ? 1f : 0.5f);
    }
}
