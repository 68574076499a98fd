/*
 * The Builder only stores its values until build creates the overlay, and show must come after
 * build; the Context passed in must be an Activity, because show adds the overlay to that
 * activity's decor view. The card is placed in onLayout, once the target and overlay have
 * positions. In targetView mode the overlay takes over the target's accessibility delegate until
 * dismiss sets it back to null.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

// Stand-in for the ShowCaseView library's GuideView (not the real one): a translucent dark overlay added to the
// activity's decor view, with a light card holding the title and text above or below the target. For
// DismissType.outside a click on the overlay outside the card dismisses it; for targetView a click on the target
// does (performClick on the target, or a tap on the overlay over it, which clicks the target). Dismissing removes
// the overlay and calls onDismiss(target).
public class GuideView extends FrameLayout {

    private final View target;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final LinearLayout card;

    GuideView(Context context, String title, String text, DismissType dismissType, View target, GuideListener listener) {
        super(context);
        this.target = target;
        this.dismissType = dismissType;
        this.listener = listener;
        setBackgroundColor(0xB3000000);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(pad, pad, pad, pad);
        card.setClickable(true);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.DKGRAY);
        card.addView(titleView);
        card.addView(textView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, 0, pad, 0);
        addView(card, params);
        if (dismissType == DismissType.outside) {
            setOnClickListener(v -> dismiss());
        } else {
            // Keeps the target's own click listener: performClick also sends this event.
            target.setAccessibilityDelegate(new AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    super.sendAccessibilityEvent(host, eventType);
                    if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) dismiss();
                }
            });
        }
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (dismissType == DismissType.targetView) target.setAccessibilityDelegate(null);
        listener.onDismiss(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissType == DismissType.outside) return super.onTouchEvent(event);
        Rect rect = new Rect();
        if (event.getAction() == MotionEvent.ACTION_UP && target.getGlobalVisibleRect(rect)
                && rect.contains((int) event.getRawX(), (int) event.getRawY())) target.performClick();
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] at = new int[2], me = new int[2];
        target.getLocationInWindow(at);
        getLocationInWindow(me);
        int y = at[1] - me[1];
        card.setTranslationY(y > getHeight() / 2 ? y - card.getHeight() : y + target.getHeight());
    }

    public static class Builder {

        private final Context context;
        private String title, text;
        private DismissType dismissType;
        private View target;
        private GuideListener listener;
        private GuideView guideView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String text) {
            this.text = text;
            return this;
        }

        // auto is the only placement.
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder build() {
            guideView = new GuideView(context, title, text, dismissType, target, listener);
            return this;
        }

        public void show() {
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(guideView);
        }
    }
}
