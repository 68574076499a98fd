package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

// Stand-in for the ShowCaseView library's listener (not the real one): told the target when a guide is dismissed.
public interface GuideListener {
    void onDismiss(View view);
}
