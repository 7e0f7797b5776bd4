/*
 * Turns touch events on the owner view into panning, pinch zoom and seat taps over a Section.
 * Position is kept as a committed start offset plus the current drag's delta, and that delta is
 * clamped against the scaled section size. Scale is kept as a committed factor plus the current
 * pinch's change, and updateScaleFactor() folds the change in when the view does a full redraw.
 * Redraws are requested through RedrawListener, and the getters give the offsets for drawing the
 * cached bitmap or for a full render. A release without a drag or pinch is mapped back through
 * translation and scale to section coordinates, and a free seat found there is passed to
 * SeatTouchListener under a lock.
 */
package pl.jaldevo.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jalvito.util.LogUtil;

import pl.jaldevo.model.room.Seat;
import pl.jaldevo.model.room.Section;

public class ManualSeatSelectionTouchListener implements View.OnTouchListener {

    /**
     * The lower bound can drop below this value: realMinScaleFactor becomes the fit scale when
     * that is smaller.
     */
    private static final float MIN_SCALE_FACTOR = 0.4f;
    private static final float MAX_SCALE_FACTOR = 7f;
    private static final String TAG = "ManualSeatSelectionView";
    private View ownerView;

    /**
     * Offset of the current drag relative to yStart, already clamped. The next ACTION_DOWN folds
     * it into yStart and sets it back to zero.
     */
    private float yTranslationDelta;
    private float xTranslationDelta;

    private float yStart;
    private float xStart;

    /**
     * Raw finger position at ACTION_DOWN, truncated to int. Move deltas are measured from it.
     */
    private int yDragStart;
    private int xDragStart;

    /**
     * The raw delta minus the delta clamped for the pending scale. The buffer getters subtract it,
     * and moveActionUp subtracts it for good.
     */
    private float xTranslationCorrectionDuringScale;
    private float yTranslationCorrectionDuringScale;

    /**
     * Integer form of start plus delta, used only to turn a tap back into section coordinates.
     */
    private Point currentBoardTranslationXY = new Point(0, 0);

    /**
     * Set by initScalePivot to the view's horizontal centre at the top edge. Full renders scale
     * about this point.
     */
    private Point scalePivotPoint = new Point(0, 0);

    private float scaleFactor = 1f;
    /**
     * Multiplicative change of the current pinch. It returns to 1 once folded into scaleFactor.
     */
    private float scaleFactorChange = 1f;

    private final ScaleGestureDetector scaleDetector;

    private static final int INVALID_POINTER_ID = -1;

    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * Set when a pinch runs, so moves are ignored until the next ACTION_DOWN.
     */
    private boolean cancelMoveBecauseOfScale = false;
    private boolean viewIsMoving = false;
    /**
     * Set by a drag of more than 10 px or by a pinch. It suppresses the seat tap on release.
     */
    private boolean skipTouch;
    /**
     * Held while a touched seat is being handled, so further taps are ignored. It is cleared by
     * unlockSeatTouchListener or when no free seat is found.
     */
    private boolean seatTouchLock;

    private SeatTouchListener seatTouchListener;

    private Section drawingSection;

    private RedrawListener redrawListener;

    public ManualSeatSelectionTouchListener(View ownerView, SeatTouchListener seatTouchListener, RedrawListener redrawListener) {
        this.ownerView = ownerView;
        this.seatTouchListener = seatTouchListener;
        this.redrawListener = redrawListener;
        scaleDetector = new ScaleGestureDetector(ownerView.getContext(), new ScaleListener());
    }

    /**
     * Replacing the section resets the pivot, the fit scale and the centred position through
     * invalidateView.
     */
    public void setDrawingSection(Section drawingSection) {
        this.drawingSection = drawingSection;
        invalidateView();
    }

    private void initScalePivot() {
        scalePivotPoint.x = ownerView.getWidth() / 2;
        scalePivotPoint.y = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // With no section there is nothing to hit-test, but the event is still consumed.
        if (drawingSection == null) return true;

        // Let the ScaleGestureDetector inspect all events.
        if (scaleDetector.onTouchEvent(ev)) {
            if (scaleDetector.isInProgress()) {
                onScale(ev);
                return true;
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                onActionDown(ev);
                break;
            }

            case MotionEvent.ACTION_UP:
                moveActionUp(false, ev);
                break;

            case MotionEvent.ACTION_CANCEL:
                onActionCancel();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onActionPointerUp(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                onActionMove(ev);
                break;

            default:
                LogUtil.logD(TAG + " DEFAULT: " + ev.getAction());
                break;
        }

        // Returning true consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    private void onActionCancel() {
        LogUtil.logD(TAG + " ACTION_CANCEL");
        // With no tracked pointer, later moves return early and the release does not tap.
        mActivePointerId = INVALID_POINTER_ID;
    }

    private void onActionPointerUp(MotionEvent ev) {
        LogUtil.logD(TAG + " ACTION_POINTER_UP");
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        // Only lifting the tracked pointer stops panning. Lifting another finger leaves the drag
        // running.
        if (pointerId == mActivePointerId) {
            mActivePointerId = INVALID_POINTER_ID;
        }
    }

    private void onActionMove(MotionEvent ev) {
        if (cancelMoveBecauseOfScale) {
            LogUtil.logD(TAG + " ACTION_MOVE cancel");
            return;
        }
        LogUtil.logD(TAG + " ACTION_MOVE");
        if (mActivePointerId == INVALID_POINTER_ID) {
            return;
        }
        viewIsMoving = true;
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        int yMoveDelta = (int) (ev.getY(pointerIndex) - yDragStart);
        // Clamps against the section height at the committed scale. The limit is negative when the
        // section is taller than the view.
        int currentSectionHeight = (int) (drawingSection.getBounds().height() * scaleFactor);
        float yShiftLimit = ownerView.getHeight() - currentSectionHeight;
        yTranslationDelta = updateMoveDeltaY(yMoveDelta, yStart, yShiftLimit);

        int xMoveDelta = (int) (ev.getX(pointerIndex) - xDragStart);

        // The section width counts getRowsWidth() once on each side, matching
        // resetViewPositionAndScale.
        int currentSectionWidth = (int) ((drawingSection.getBounds().width() + drawingSection.getRowsWidth() * 2) * scaleFactor);
        float xShiftLimit = ownerView.getWidth() - currentSectionWidth;
        xTranslationDelta = updateMoveDeltaX(xMoveDelta, xStart, xShiftLimit);
        // For example, a delta of (12, 0) makes the gesture a drag, so no seat is picked on
        // release.
        if (Math.abs(xTranslationDelta) > 10 || Math.abs(yTranslationDelta) > 10) {
            skipTouch = true;
        }
        updateCurrentBoardTranslationXY();

        // Passing false shifts the cached bitmap instead of re-rendering the section.
        redrawListener.onRedraw(false);
        LogUtil.logD(TAG + " ACTION_MOVE DONE action index: " + pointerIndex);
    }


    private void onActionDown(MotionEvent ev) {
        viewIsMoving = false;
        cancelMoveBecauseOfScale = false;
        final int pointerIndex = ev.getActionIndex();
        LogUtil.logD(TAG + " ACTION_DOWN action index: " + pointerIndex);
        xDragStart = (int) ev.getX(pointerIndex);
        yDragStart = (int) ev.getY(pointerIndex);
        // Commits the previous drag. For example, xStart 20 with delta -35 becomes xStart -15 with
        // delta 0.
        xStart += xTranslationDelta;
        yStart += yTranslationDelta;
        xTranslationDelta = 0f;
        yTranslationDelta = 0f;
        skipTouch = false;
        yTranslationCorrectionDuringScale = 0f;
        xTranslationCorrectionDuringScale = 0f;
        // Tracks the first pointer of the gesture.
        mActivePointerId = ev.getPointerId(0);
    }

    /**
     * A drag cut short by a pinch is ended as a release with duringScale true. That commits its
     * offset, does no tap and drops the pointer, so moves stay ignored. The correction is what the
     * clamp would take off the current delta at the pending scale. For example, delta 50 clamped
     * to 30 gives a correction of 20, and the buffer is drawn at 30.
     */
    private void onScale(MotionEvent ev) {
        if (viewIsMoving) {
            moveActionUp(true, ev);
        }
        LogUtil.logD(TAG + " scale");
        cancelMoveBecauseOfScale = true;
        int currentSectionHeight = (int) (drawingSection.getBounds().height() * scaleFactor * scaleFactorChange);
        float yShiftLimit = ownerView.getHeight() - currentSectionHeight;
        yTranslationCorrectionDuringScale = yTranslationDelta - updateMoveDeltaY((int) (yTranslationDelta), yStart, yShiftLimit);

        int currentSectionWidth = (int) ((drawingSection.getBounds().width() + drawingSection.getRowsWidth() * 2) * scaleFactor * scaleFactorChange);
        float xShiftLimit = ownerView.getWidth() - currentSectionWidth;
        xTranslationCorrectionDuringScale = xTranslationDelta - updateMoveDeltaX((int) (xTranslationDelta), xStart, xShiftLimit);
        redrawListener.onRedraw(false);
    }

    /**
     * Applies any scale correction so the committed offset matches what was shown. On a real
     * release it asks for a buffer redraw, then a full redraw that shows the buffer first, and
     * taps only when no drag or pinch happened.
     */
    private void moveActionUp(boolean duringScale, MotionEvent ev) {
        LogUtil.logD(TAG + " ACTION_UP");
        viewIsMoving = false;
        yTranslationDelta -= yTranslationCorrectionDuringScale;
        xTranslationDelta -= xTranslationCorrectionDuringScale;
        yTranslationCorrectionDuringScale = 0f;
        xTranslationCorrectionDuringScale = 0f;
        updateCurrentBoardTranslationXY();
        if (!duringScale) {
            LogUtil.logD(TAG + " before first invalidate");
            redrawListener.onRedraw(false);
            LogUtil.logD(TAG + " before second invalidate");
            // The view draws the buffer once at the final delta and then renders the section
            // fully.
            redrawListener.onRedraw(true, true);
            if (!skipTouch && mActivePointerId != INVALID_POINTER_ID) {
                onScreenTouched(new Point((int) ev.getX(ev.findPointerIndex(mActivePointerId)), (int) ev.getY(ev.findPointerIndex(mActivePointerId))));
            }
        }
        mActivePointerId = INVALID_POINTER_ID;
    }

    private void updateCurrentBoardTranslationXY() {
        currentBoardTranslationXY.x = (int) (xStart + xTranslationDelta);
        currentBoardTranslationXY.y = (int) (yStart + yTranslationDelta);
    }

    /**
     * When a seat is found the lock stays set; if none is found it is released.
     */
    private void onScreenTouched(Point touchPoint) {
        if (!seatTouchLock) {
            seatTouchLock = true;
            Point seatPoint = translateCanvasPointToSeatPoint(touchPoint);
            Seat seat = drawingSection.findTouchedSeat(seatPoint);
            if (seat != null) {
                onSeatTouched(seat);
            } else {
                seatTouchLock = false;
            }
        }
    }

    public void unlockSeatTouchListener() {
        seatTouchLock = false;
    }

    /**
     * Inverts the full-render transform: translate, then scale about the pivot. For example, with
     * pivot x 540, scale 2 and translation x 100, a touch at x 740 gives 640, then (640 - 540) / 2
     * + 540 = 590.
     */
    private Point translateCanvasPointToSeatPoint(Point canvasPoint) {
        int translateXCanvasPoint = canvasPoint.x - currentBoardTranslationXY.x;
        int translateYCanvasPoint = canvasPoint.y - currentBoardTranslationXY.y;
        int x = (int) ((translateXCanvasPoint - scalePivotPoint.x) / scaleFactor) + scalePivotPoint.x;
        int y = (int) ((translateYCanvasPoint - scalePivotPoint.y) / scaleFactor) + scalePivotPoint.y;
        return new Point(x, y);
    }

    /**
     * Seats that aren't free release the lock at once. Free seats leave it set until
     * unlockSeatTouchListener is called.
     */
    private void onSeatTouched(Seat touchedSeat) {
        if (touchedSeat.isStatusFree()) {
            if (seatTouchListener != null) {
                seatTouchListener.onSeatTouched(touchedSeat);
            }
        } else {
            seatTouchLock = false;
        }
    }

    /**
     * Accumulates the pinch so that scaleFactor times the change stays within [realMinScaleFactor,
     * MAX_SCALE_FACTOR]. For example, scale 2, change 3 and factor 1.5 give 9, which is above 7,
     * so the change becomes 3.5.
     */
    private void updateScaleFactor(float factor) {
        float newScaleFactorChangeMultiplied = scaleFactorChange * factor;
        this.scaleFactorChange = newScaleFactorChangeMultiplied;


        if (newScaleFactorChangeMultiplied * scaleFactor < realMinScaleFactor) {
            scaleFactorChange = realMinScaleFactor / scaleFactor;
        } else if (newScaleFactorChangeMultiplied * scaleFactor > MAX_SCALE_FACTOR) {
            scaleFactorChange = MAX_SCALE_FACTOR / scaleFactor;
        }
    }

    /**
     * Chooses the largest scale that fits the section in both dimensions. For example, a 1080x1920
     * view and a section 2000 wide including rows and 1000 tall give min(0.54, 1.92) = 0.54, so
     * realMinScaleFactor is 0.4.
     */
    private void resetViewPositionAndScale() {
        yTranslationDelta = 0f;
        xTranslationDelta = 0f;
        yStart = 0f;
        xStart = 0f;
        int sectionWidth = drawingSection.getBounds().width() + (drawingSection.getRowsWidth() * 2);
        int sectionHeight = drawingSection.getBounds().height();
        float scaleWidth = (float) ownerView.getWidth() / sectionWidth;
        float scaleHeight = (float) ownerView.getHeight() / sectionHeight;
        scaleFactor = Math.min(scaleWidth, scaleHeight);
        realMinScaleFactor = Math.min(MIN_SCALE_FACTOR, scaleFactor);
        centerSectionVertically();
    }

    /**
     * Both branches put the section's vertical centre on the view's. For example, view 1920 and
     * section 540 give 690, and view 1000 and section 1400 give -200.
     */
    private void centerSectionVertically() {
        int currentSectionHeight = (int) (drawingSection.getBounds().height() * scaleFactor);
        float viewHight = ownerView.getHeight();
        if (viewHight - currentSectionHeight > 0) {
            yStart = (viewHight / 2) - (currentSectionHeight / 2);
        } else {
            yStart = (viewHight - currentSectionHeight) / 2;
        }
    }

    /**
     * Called by the view's full redraw before rendering. It folds the pinch into the committed
     * scale, clamps it and resets the change to 1.
     */
    public void updateScaleFactor() {
        scaleFactor *= scaleFactorChange;
        scaleFactor = Math.max(realMinScaleFactor, Math.min(scaleFactor, MAX_SCALE_FACTOR));
        scaleFactorChange = 1f;
    }

    /**
     * Relative to the buffer, which already holds the start offset.
     */
    public float getTranslateXForBitmapRedraw() {
        float xTranslationDeltaCorrected = xTranslationDelta - xTranslationCorrectionDuringScale;
        return xTranslationDeltaCorrected;
    }

    public float getTranslateYForBitmapRedraw() {
        float yTranslationDeltaCorrected = yTranslationDelta - yTranslationCorrectionDuringScale;
        return yTranslationDeltaCorrected;
    }

    /**
     * Used right after moveActionUp, which has already folded the correction into the delta.
     */
    public float getTranslateXForBitmapRedrawBeforeRealRedraw() {
        return xTranslationDelta;
    }

    public float getTranslateYForBitmapRedrawBeforeRealRedraw() {
        return yTranslationDelta;
    }

    /**
     * Total offset for a full render into a new buffer.
     */
    public float getTranslateXForRealRedraw() {
        return xStart + xTranslationDelta;
    }

    public float getTranslateYForRealRedraw() {
        return yStart + yTranslationDelta;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getScaleFactorChange() {
        return scaleFactorChange;
    }

    /**
     * The scale pivot in screen terms for the buffer: the top-centre shifted by the start offset
     * that the buffer content already holds.
     */
    public PointF getPivotForBuffer() {
        return new PointF(ownerView.getWidth() / 2 + xStart, yStart);
    }

    public Point getPivot() {
        return scalePivotPoint;
    }

    /**
     * Resets the start offsets and recomputes the fit scale. Any pan or zoom is lost.
     */
    public void invalidateView() {
        initScalePivot();
        resetViewPositionAndScale();
    }

    /**
     * Keeps start plus delta in a range centred on zero that is |limit| wide. For example, limit
     * 400, current 150 and delta 100 give 250, which is at least 200, so the delta becomes 50. A
     * negative limit gives the range [limit/2, -limit/2].
     */
    private float updateMoveDeltaX(int deltaX, float currentXTrans, float xShiftLimit) {
        float resolvedDeltaX = deltaX;
        if (xShiftLimit > 0) {
            float xTrans = currentXTrans + deltaX;
            if (xTrans <= -xShiftLimit / 2) {
                resolvedDeltaX = (-currentXTrans) - (xShiftLimit / 2);
            } else if (xTrans >= xShiftLimit / 2) {
                resolvedDeltaX = (-currentXTrans) + (xShiftLimit / 2);
            }
        } else {
            float xTrans = currentXTrans + deltaX;
            if (xTrans <= xShiftLimit / 2) {
                resolvedDeltaX = (-currentXTrans) + (xShiftLimit / 2);
            } else if (xTrans >= -xShiftLimit / 2) {
                resolvedDeltaX = (-currentXTrans) - (xShiftLimit / 2);
            }
        }
        return resolvedDeltaX;
    }

    /**
     * Keeps start plus delta in [0, limit] when the section is shorter than the view, else in
     * [limit, 0]. For example, limit -400, current -100 and delta -500 give -600, so the delta
     * becomes -300.
     */
    private float updateMoveDeltaY(int deltaY, float currentYTrans, float yShiftLimit) {
        float resolvedDeltaY = deltaY;
        if (yShiftLimit > 0) {
            float yTrans = currentYTrans + deltaY;
            if (yTrans <= 0) {
                resolvedDeltaY = -currentYTrans;
            } else if (yTrans >= yShiftLimit) {
                resolvedDeltaY = (-currentYTrans) + yShiftLimit;
            }
        } else {
            float yTrans = currentYTrans + deltaY;
            if (yTrans <= yShiftLimit) {
                resolvedDeltaY = (-currentYTrans) + yShiftLimit;
            } else if (yTrans >= 0) {
                resolvedDeltaY = -currentYTrans;
            }
        }
        return resolvedDeltaY;
    }

    /**
     * Static, so it is shared by all instances. Each reset recomputes it.
     */
    private static float realMinScaleFactor = MIN_SCALE_FACTOR;


    /**
     * A true flag asks for a full render. The two-argument form can also ask for the buffer to be
     * shown once before that render.
     */
    public interface RedrawListener {
        void onRedraw(boolean redraw);

        void onRedraw(boolean redraw, boolean shouldDrawBitmapFirst);
    }

    public interface SeatTouchListener {
        void onSeatTouched(Seat touchedSeat);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Any pinch step rules out a tap on release.
            skipTouch = true;
            updateScaleFactor(detector.getScaleFactor());
            redrawListener.onRedraw(false);
            return true;
        }
    }
}
