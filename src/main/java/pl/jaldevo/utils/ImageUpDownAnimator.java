/*
 * Scrolls an ImageView's drawable up and down, scaled to the view's width, by setting its image
 * matrix from a ValueAnimator. startAnimate waits for layout through post, computes the scale,
 * then runs one pass. Each pass's end listener flips the direction and starts the next pass, until
 * stopAnimating sets the stop flag and cancels. The view must hold a drawable, and must use a
 * matrix scale type for the translations to show.
 */
package pl.jaldevo.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class ImageUpDownAnimator {

    /**
     * RightToLeft moves the offset from 0 to endY and LeftToRight from endY back to 0; the first
     * pass is RightToLeft.
     */
    private enum VerticalDirection {
        RightToLeft,
        LeftToRight
    }

    private final Matrix mMatrix = new Matrix();

    private ImageView imageView;

    private ValueAnimator mCurrentAnimator;

    private float mScaleFactor;

    /**
     * Scroll speed in scaled pixels per second, used to derive each pass's duration.
     */
    private static final int V_PIXEL_PER_SECOND = 75;

    private VerticalDirection mDirection = VerticalDirection.RightToLeft;

    private RectF mDisplayRect = new RectF();

    private boolean animationStopped;

    public ImageUpDownAnimator(ImageView imageView) {
        this.imageView = imageView;
    }

    public void startAnimate() {
        animationStopped = false;
        imageView.post(new Runnable() {
            public void run() {
                // This runs after layout, so getWidth is set; for example, a 1080 px wide view and
                // a 540 px wide drawable give a factor of 2.
                mScaleFactor = (float) imageView.getWidth() / (float) imageView.getDrawable().getIntrinsicWidth();

                mMatrix.postScale(mScaleFactor, mScaleFactor);
                imageView.setImageMatrix(mMatrix);

                imageView.setVisibility(View.VISIBLE);

                animate();
            }
        });
    }

    private void animate() {
        updateDisplayRect();

        // endY is how far the scaled image extends past the view's bottom; a 1000 px drawable at
        // factor 2 in a 1500 px tall view gives 500.
        float endY = imageView.getDrawable().getIntrinsicHeight() * mScaleFactor - imageView.getHeight();

        if (mDirection == VerticalDirection.RightToLeft)
            animate(0, endY);
        else
            animate(endY, 0);
    }

    private void animate(float fromY, float toY) {
        if (isAnimationPossible()) {
            mCurrentAnimator = ValueAnimator.ofFloat(fromY, toY);

            TimeInterpolator animatorInterpolator = new LinearInterpolator();
            mCurrentAnimator.setInterpolator(animatorInterpolator);

            mCurrentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!isAnimationPossible())
                        return;

                    float actualY = (Float) animation.getAnimatedValue();

                    mMatrix.reset();
                    mMatrix.postScale(mScaleFactor, mScaleFactor);
                    // The matrix is rebuilt from reset on each frame so translations do not add
                    // up; the negative shift moves the image up to show its lower part.
                    mMatrix.postTranslate(0, -actualY);

                    imageView.setImageMatrix(mMatrix);
                }
            });

            // Duration uses the whole scaled height, not endY; 2000 scaled px at 75 px/s gives
            // 26666 ms per pass.
            long duration = (long) (imageView.getDrawable().getIntrinsicHeight() * mScaleFactor / V_PIXEL_PER_SECOND * 1000f);

            mCurrentAnimator.setDuration(duration);
            mCurrentAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // cancel() also calls onAnimationEnd, so setting the flag before cancelling
                    // stops the loop from restarting.
                    if (!animationStopped) {
                        flipDirection();
                        animate();
                    }
                }
            });
            mCurrentAnimator.start();
        }
    }

    private void flipDirection() {
        mDirection = mDirection == VerticalDirection.RightToLeft ? VerticalDirection.LeftToRight
                : VerticalDirection.RightToLeft;
    }

    private void updateDisplayRect() {
        mDisplayRect.set(0, 0, imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable()
                .getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
    }

    public void stopAnimating() {
        // Before the first pass starts, mCurrentAnimator is null and this does nothing, so the
        // flag stays false and a pending post from startAnimate still begins animating.
        if (isAnimationPossible() && mCurrentAnimator != null) {
            animationStopped = true;
            mCurrentAnimator.cancel();
        }
    }

    private boolean isAnimationPossible() {
        return true;
    }
}
