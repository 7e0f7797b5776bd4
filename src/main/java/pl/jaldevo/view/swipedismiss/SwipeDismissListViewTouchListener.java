/*
 * Tracks one touch gesture at a time across DOWN, MOVE, UP and CANCEL. The velocity tracker, row
 * view and start point recorded on DOWN are shared by the later cases. A gesture becomes a swipe
 * only after a mostly horizontal move past the touch slop. On UP, the distance or fling speed
 * decides between sliding the row out, which reports it through the callbacks after the animation,
 * and sliding it back. Scrolling pauses the listener through mPaused.
 */
package pl.jaldevo.view.swipedismiss;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user dismiss a row of a ListView by swiping it sideways: the row follows the finger,
 * and when it is dragged past half its width or flung, it slides out and the callbacks are told
 * its position. Set it as the list's touch listener and its scroll listener
 * ({@link #makeScrollListener()}) so that swiping pauses while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /** Positions of the dismissed rows, highest first. */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * Distance in pixels a finger must travel before a move counts as a swipe.
     */
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * Length of both the slide-out and slide-back animations, in milliseconds.
     */
    private final long mAnimationTime;

    /**
     * When true, a new gesture is not tracked and moves are ignored.
     */
    private boolean mPaused;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * Signed slop subtracted from the drag, so the row starts moving from zero instead of jumping
     * by the slop.
     */
    private int mSwipingSlop;
    private View mDownView;
    private int mDownPosition;
    /**
     * Non-null only while a gesture that began on a dismissable row is in progress. The later
     * cases test it to decide whether to act.
     */
    private VelocityTracker mVelocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // A fling must be 16 times the platform minimum; a minimum of 50 px/s would require 800
        // px/s.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Swiping is disabled only while the user is dragging the list, and re-enabled
                // when scrolling settles or flings.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int width = mListView.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPaused) {
                    return false;
                }
                // Uses the event's local coordinates, which match the children's hit rects when
                // this listener is set on the list itself.
                mDownView = findChild((int) event.getX(), (int) event.getY());
                if (mDownView != null) {
                    mDownPosition = mListView.getPositionForView(mDownView);
                    // A row the callbacks refuse, or a view without a list position, is dropped
                    // and no tracker is obtained, so the rest of the gesture is ignored.
                    if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                // Returns false so the list still receives DOWN and can start a tap or a scroll.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Example with a slop of 8: dx 20 and dy 9 start a swipe, while dx 20 and dy 10 do
                // not, because dy must be under half of dx.
                if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dy) < Math.abs(dx) / 2) {
                    mSwiping = true;
                    mSwipingSlop = dx > 0 ? mSlop : -mSlop;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list stops treating the gesture as a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(dx - mSwipingSlop);
                    // Alpha falls linearly with distance: a drag of a quarter of the width gives
                    // 0.5, and half the width or more gives 0.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / width)));
                    // Consumes the move so that the list does not scroll while the row follows the
                    // finger.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                // The unit 1000 makes velocities pixels per second, the same unit as the fling
                // limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - mDownX;
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean toRight = deltaX > 0;
                // A drag past half the width dismisses at any speed. With a width of 720, more
                // than 360 px is enough.
                if (mSwiping && Math.abs(deltaX) > width / 2) {
                    dismiss = true;
                } else if (mSwiping && absVelocityX >= mMinFlingVelocity && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX > 0) == toRight) {
                    dismiss = true;
                }
                if (dismiss) {
                    // Slides a full list width toward the side the row was dragged.
                    slideOut(mDownView, mDownPosition, toRight ? width : -width);
                } else if (mSwiping) {
                    slideBack(mDownView);
                }
                // Clears the gesture state right away; the animation keeps its own reference to
                // the row and its position.
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }
                // A cancelled gesture never dismisses; a row already moved is only returned.
                if (mSwiping) {
                    slideBack(mDownView);
                }
                reset();
                break;
        }
        // False for every event except swipe moves, so the list keeps its normal handling.
        return false;
    }

    /**
     * Returns the first child whose hit rect contains the point, or null when the point falls
     * between rows or past the last row.
     */
    private View findChild(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void slideOut(final View row, final int position, int toX) {
        row.animate().translationX(toX).alpha(0).setDuration(mAnimationTime).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The position is reported only after the animation ends, in a one-element array
                // as the callback's contract requires.
                mCallbacks.onDismiss(mListView, new int[] { position });
                // The row view is reused by the list for another item.
                row.setTranslationX(0);
                row.setAlpha(1);
            }
        });
    }

    private void slideBack(View row) {
        // Animates the row back to no offset and full opacity.
        row.animate().translationX(0).alpha(1).setDuration(mAnimationTime).withEndAction(null);
    }

    /**
     * Must only be called while a tracker exists; onTouch checks for that before calling it.
     */
    private void reset() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }
}
