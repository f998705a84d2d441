package ui.widget;

import android.animation.ValueAnimator;

import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;

/**
 * Forwards each animation frame to the collapsing top bar's scrim alpha. The animator must produce
 * Integer values, or the cast in onAnimationUpdate throws.
 */
public final class ScrimAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final QMUICollapsingTopBarLayout layout;

    public ScrimAnimatorListener(QMUICollapsingTopBarLayout layout) { this.layout= layout; }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final var alpha = (Integer) animation.getAnimatedValue();
        layout.setScrimAlpha(alpha);
    }
}
