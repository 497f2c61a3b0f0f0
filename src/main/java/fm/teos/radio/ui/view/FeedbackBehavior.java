/*
 * Adapts a form to the soft keyboard: onKeyboardShown and onKeyboardHidden each start three
 * changes together. The scroll view jumps down by its own height or back to the top. The button's
 * side margins animate between the dimension value and zero. The button background's corner radius
 * animates the same way. When shown, the button ends with no side margins and square corners; when
 * hidden, the margins and rounded corners come back. The caller decides when the keyboard state
 * has changed.
 */
package fm.teos.radio.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

import fm.teos.radio.R;

public class FeedbackBehavior {

    /**
     * Duration in milliseconds, used by both the margin and the corner animation.
     */
    private long ANIMATION_DURATION = 50;

    private View button;
    private ScrollView scrollView;
    private Resources resource;

    private int sendButtonSideMargin;
    private int sendButtonCornerRadius;

    public FeedbackBehavior(Context context, ScrollView scrollView, View button) {
        this.resource = context.getResources();
        // Both dimensions are read once, in pixels, and rounded to whole ints.
        this.sendButtonSideMargin = Math.round(resource.getDimension(R.dimen.send_button_margi_end));
        this.sendButtonCornerRadius = Math.round(resource.getDimension(R.dimen.send_button_radius));
        this.scrollView = scrollView;
        this.button = button;
    }

    public void onKeyboardShown() {
        moveScrollView(true);
        resizeButton(true);
        resizeButtonCorners(true);
    }

    public void onKeyboardHidden() {
        moveScrollView(false);
        resizeButton(false);
        resizeButtonCorners(false);
    }

    private void moveScrollView(boolean isKeyboardShown) {
        // Posted to the view's queue, so the height is read when the runnable runs rather than
        // during this call.
        scrollView.post(() -> {
            int scrollWindowSize = isKeyboardShown
                    ? scrollView.getHeight() : 0;
            // Scrolling by the full view height moves the content up one view; 0 returns to the
            // top.
            scrollView.scrollTo(0, scrollWindowSize);
        });
    }

    private void resizeButton(boolean isKeyboardShown) {
        final Animation animationSideMargin = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                int sideMargin = getButtonSideAnimationMargin(isKeyboardShown, interpolatedTime);
                // The cast needs the button's parent to supply MarginLayoutParams; the top and
                // bottom margins are kept unchanged.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                layoutParams.setMargins(sideMargin, layoutParams.topMargin, sideMargin, layoutParams.bottomMargin);
                button.setLayoutParams(layoutParams);
            }
        };

        animationSideMargin.setDuration(ANIMATION_DURATION);
        button.startAnimation(animationSideMargin);
    }

    private void resizeButtonCorners(boolean isKeyboardShown) {
        // Shown animates from the radius down to 0, hidden from 0 up to the radius; with a radius
        // of 8, shown goes 8 to 0.
        ValueAnimator cornerAnimation = ValueAnimator.ofInt(isKeyboardShown ? sendButtonCornerRadius : 0, !isKeyboardShown ? sendButtonCornerRadius : 0);
        cornerAnimation.addUpdateListener(animation -> {
            // The button background must be a GradientDrawable, or the cast throws on the first
            // update.
            GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground();
            gradientDrawable.setCornerRadius((Integer) cornerAnimation.getAnimatedValue());
            button.setBackgroundDrawable(gradientDrawable);
        });
        cornerAnimation.setDuration(ANIMATION_DURATION);
        cornerAnimation.start();
    }

    private int getButtonSideAnimationMargin(boolean isKeyboardShown, float interpolatedTime) {
        // With a margin of 16, shown goes from 16 down to 0, and hidden from 0 up to 16.
        return isKeyboardShown ? sendButtonSideMargin - (int) (sendButtonSideMargin * interpolatedTime)
                : (int) ((sendButtonSideMargin) * interpolatedTime);
    }
}
