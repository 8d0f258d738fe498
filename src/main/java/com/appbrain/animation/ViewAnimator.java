/*
 * Animates a view's layout width or margins over 200 ms by rewriting its LayoutParams on every
 * animation frame and requesting a new layout, rather than by drawing a transform. Each public
 * method first returns early if the view still has an unfinished animation. It then captures the
 * start values and builds an anonymous Animation whose applyTransformation interpolates from those
 * values, and starts that animation on the view. The final frame, where interpolatedTime reaches
 * 1, writes a fixed end state, so rounding in earlier frames cannot leave the view off target.
 */
package com.appbrain.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view.
 */
public final class ViewAnimator {
    private ViewGroup parent;
    
    public ViewAnimator(ViewGroup parent) {
        this.parent = parent;
    }

    public final void expandWidth(final View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            // If an animation of this view is running right now, don't start
            // another.
            return;
        }
        // Measuring with spec 0, which is unspecified mode, gives the view's natural width
        // whatever its current width is; the animation grows toward this width.
        view.measure(0, 0);
        final int measuredWidth = view.getMeasuredWidth();

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime,
                    Transformation t) {
                view.setVisibility(View.VISIBLE);
                if (interpolatedTime >= 1) {
                    // Ending on WRAP_CONTENT rather than on the measured pixels lets the view
                    // resize itself if its content changes later.
                    view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The width follows the elapsed fraction of the natural width, with a floor of
                    // 1 so the view is never zero wide mid-animation; a natural width of 300 at
                    // time 0.5 gives 150.
                    view.getLayoutParams().width =
                            Math.max(1, (int) (measuredWidth * interpolatedTime));
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        view.setVisibility(View.VISIBLE);
        // The view is set to 1 pixel wide before the animation starts, so it does not show at full
        // width before the first frame shrinks it.
        view.getLayoutParams().width = 1;
        view.requestLayout();

        animation.setDuration(200);
        view.startAnimation(animation);
    }

    public final void collapseWidth(final View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            // If an animation of this view is running right now, don't start
            // another.
            return;
        }
        view.measure(0, 0);
        final int measuredWidth = view.getMeasuredWidth();

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime,
                    Transformation t) {
                if (interpolatedTime >= 1) {
                    view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setVisibility(View.GONE);
                } else {
                    // The width shrinks linearly from the natural width, and the cast truncates,
                    // so near the end a value such as 300 × 0.001 = 0.3 becomes 0 and the view is
                    // hidden before the last frame.
                    int width = (int) (measuredWidth * (1 - interpolatedTime));
                    if (width == 0) {
                        // Resetting to WRAP_CONTENT while hiding leaves the view ready for a later
                        // expandWidth, which measures its natural width again.
                        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        view.setVisibility(View.GONE);
                    } else {
                        view.getLayoutParams().width = width;
                        view.requestLayout();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The view is made visible first, so a view that was gone can still be animated down from
        // its full width.
        view.setVisibility(View.VISIBLE);

        animation.setDuration(200);
        view.startAnimation(animation);
    }

    public final void animateMargins(final View view, final int left, final int top, final int right,
            final int bottom, Animation.AnimationListener listener) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            // If an animation of this view is running right now, don't start
            // another.
            return;
        }
        // The cast needs the parent to give the view MarginLayoutParams; any other params type
        // throws ClassCastException. Start margins are read now, at call time, and stay fixed for
        // the whole animation.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        final int startLeft = layoutParams.leftMargin;
        final int startRight = layoutParams.rightMargin;
        final int startTop = layoutParams.topMargin;
        final int startBottom = layoutParams.bottomMargin;
        final int deltaLeft = left - startLeft;
        final int deltaRight = right - startRight;
        final int deltaTop = top - startTop;
        final int deltaBottom = bottom - startBottom;

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                if (interpolatedTime >= 1) {
                    // The last frame writes the exact targets, because the truncated interpolation
                    // could stop one pixel short.
                    layoutParams.leftMargin = left;
                    layoutParams.rightMargin = right;
                    layoutParams.topMargin = top;
                    layoutParams.bottomMargin = bottom;
                } else {
                    // Each margin moves by start + delta × time, truncated toward zero; going from
                    // 10 to 50 at time 0.25 gives 10 + 10 = 20.
                    layoutParams.leftMargin = startLeft + (int) (deltaLeft * interpolatedTime);
                    layoutParams.rightMargin = startRight + (int) (deltaRight * interpolatedTime);
                    layoutParams.topMargin = startTop + (int) (deltaTop * interpolatedTime);
                    layoutParams.bottomMargin = startBottom + (int) (deltaBottom * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(200);
        // The listener is optional; with null the animation runs without one.
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);

    }
}
