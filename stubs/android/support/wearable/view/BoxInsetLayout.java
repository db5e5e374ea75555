// Stand-in for the Wear support library: android.support.wearable.view.BoxInsetLayout. A FrameLayout that
// knows whether the screen is round (from the window insets); children are laid out as in a FrameLayout.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {

    private boolean round;

    public BoxInsetLayout(Context context) {
        super(context);
    }

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoxInsetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        round = insets.isRound();
        return super.onApplyWindowInsets(insets);
    }

    public boolean isRound() {
        return round;
    }
}
