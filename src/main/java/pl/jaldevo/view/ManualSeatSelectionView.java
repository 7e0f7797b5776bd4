/*
 * Draws a seating section on a SurfaceView and handles the seats picked by its touch listener. A
 * full redraw renders the section into a view-sized bitmap at the committed translation and scale.
 * During gestures that bitmap is redrawn shifted by the pending delta and scaled by the pending
 * change, so the section is not re-rendered on every move. Touching a selected seat removes its
 * ticket. Touching another seat opens a dialog of price variants, then adds a ticket and notifies
 * SelectionListener, or reports a full cart.
 */
package pl.jaldevo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.List;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.SectionInfo;
import pl.jaldevo.model.room.Price;
import pl.jaldevo.model.room.PriceVariant;
import pl.jaldevo.model.room.Seat;
import pl.jaldevo.model.room.Section;
import pl.jaldevo.model.room.SelectedTicket;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.utils.B24DialogUtils;

public class ManualSeatSelectionView extends SurfaceView implements ManualSeatSelectionTouchListener.SeatTouchListener,
        ManualSeatSelectionTouchListener.RedrawListener {

    public static final String TAG = "ManualSeatSelectionView";
    /**
     * Must be set before any seat is touched, since onSeatTouched reads it.
     */
    private TicketsCart ticketsCart;

    private Section drawingSection;
    private List<Price> drawingSectionPrices;

    /**
     * Holds the section rendered at the committed offset and scale. A new bitmap is made on each
     * full redraw.
     */
    private Bitmap bitmapBuffer;

    private SelectionListener listener;

    /**
     * Set by onRedraw(true) and cleared after a full render.
     */
    private boolean redraw;
    private boolean shouldDrawBitmapFirst = false;
    /**
     * Passes this view as owner, seat listener and redraw listener.
     */
    private ManualSeatSelectionTouchListener touchListener = new ManualSeatSelectionTouchListener(this, this, this);

    public ManualSeatSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(touchListener);
        // SurfaceView skips onDraw by default, and this call enables it.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawingSection != null) {
            doDraw(canvas);
        }
    }

    private void doDraw(Canvas canvas) {
        // Sections with few elements are always fully rendered. Otherwise the buffer is reused
        // unless a render was requested or no buffer exists yet.
        if (drawingSection.hasFewElements() || redraw || bitmapBuffer == null) {
            doRedraw(canvas);
        } else {
            drawFromBuffer(canvas, touchListener.getTranslateXForBitmapRedraw(), touchListener.getTranslateYForBitmapRedraw());
        }
    }

    /**
     * With the bitmap-first request, one frame shows the buffer at the final drag delta.
     * invalidate() then brings a second onDraw where redraw is still true, and that one renders
     * fully.
     */
    private void doRedraw(Canvas canvas) {
        if (!drawingSection.hasFewElements() && shouldDrawBitmapFirst && bitmapBuffer != null) {
            shouldDrawBitmapFirst = false;
            drawFromBuffer(canvas,
                    touchListener.getTranslateXForBitmapRedrawBeforeRealRedraw(),
                    touchListener.getTranslateYForBitmapRedrawBeforeRealRedraw());
            invalidate();
        } else {
            redraw(canvas);
        }
    }

    private void redraw(Canvas canvas) {

        // Must run before rendering, so the buffer uses the new scale and getScaleFactorChange()
        // goes back to 1 for later buffer frames.
        touchListener.updateScaleFactor();

        bitmapBuffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasBuffer = new Canvas(bitmapBuffer);
        // Translate, then scale about the pivot. translateCanvasPointToSeatPoint inverts this same
        // order.
        canvasBuffer.translate(touchListener.getTranslateXForRealRedraw(), touchListener.getTranslateYForRealRedraw());
        Point pivot = touchListener.getPivot();
        canvasBuffer.scale(touchListener.getScaleFactor(), touchListener.getScaleFactor(), pivot.x, pivot.y);
        drawingSection.draw(canvasBuffer);
        canvas.drawBitmap(bitmapBuffer, 0, 0, null);
        redraw = false;
    }

    private void drawFromBuffer(Canvas canvas, float translateX, float translateY) {
        // The buffer already holds the start offset, so only the pending delta and pinch change
        // are applied here.
        canvas.translate(translateX, translateY);
        PointF pivot = touchListener.getPivotForBuffer();
        canvas.scale(touchListener.getScaleFactorChange(), touchListener.getScaleFactorChange(),
                pivot.x, pivot.y);
        canvas.drawBitmap(bitmapBuffer, 0, 0, null);
    }

    private void removeTicketFromCart(Seat seat) {
        ticketsCart.removeTicket(seat);
    }

    /**
     * Seats without a positive price id, or whose id matches no price, have nothing to choose, so
     * the lock is released at once.
     * Every path through the dialog, choosing or cancelling (touching outside counts as cancel),
     * releases the seat-touch lock.
     */
    private void showPriceVariantsChooser(final Seat seat) {

        final Price price = getPriceVariantsForSeat(seat);
        if (seat.getPricesId() > 0 && price != null) {
            seat.setHover(true);
            onRedraw(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final AlertDialog dialog;
            builder.setTitle(String.format(getContext().getString(R.string.ticket_info_choose_variant),
                    seat.getRowLabel(), seat.getLabel()));
            final List<String> variantsLabels = price.getVariantsLabels();
            String[] items = new String[variantsLabels.size()];
            variantsLabels.toArray(items);

            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PriceVariant priceVariant = price.getPriceVariants().get(which);
                    selectSeatWithPriceVariant(seat, priceVariant);
                    touchListener.unlockSeatTouchListener();
                    notifySelectionListener(seat);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    seat.setHover(false);
                    onRedraw(true);
                    touchListener.unlockSeatTouchListener();
                }
            });

            dialog = builder.show();
            dialog.setCanceledOnTouchOutside(true);
        } else {
            touchListener.unlockSeatTouchListener();
        }
    }

    /**
     * Linear search over the section's prices. It returns the first price whose id matches, or
     * null.
     */
    private Price getPriceVariantsForSeat(Seat seat) {
        for (Price price : drawingSectionPrices) {
            if (price.getPriceSectionId() == seat.getPricesId()) {
                return price;
            }
        }
        return null;
    }

    private void notifySelectionListener(Seat seat) {
        if (listener != null) {
            listener.onSeatSelected(seat);
        }
    }

    /**
     * The lock is released as soon as the dialog is shown, without waiting for the user's choice.
     */
    private void informAboutMaxTicketsCount() {
        B24DialogUtils.notifyAboutMaxTicketsCount(getContext(), ticketsCart.getMaxTicketsCount(),
                new CustomOnClickListener() {
                    @Override
                    public void onClick() {
                        if (listener != null) {
                            listener.goToCart();
                        }
                    }
                });
        touchListener.unlockSeatTouchListener();
    }

    private void selectSeatWithPriceVariant(Seat seat, PriceVariant priceVariant) {
        SelectedTicket ticket = new SelectedTicket(seat, priceVariant);

        String sectionId = seat.getSectionId();
        String sectionLabel = seat.getSectionLabel();
        SectionInfo sectionInfo = new SectionInfo(sectionId, sectionLabel);
        addSelectedTicket(ticket, sectionInfo);

        seat.setSelected(true);
        onRedraw(true);
    }


    /**
     * Adds the ticket only when canAddTicket() allows it.
     */
    private void addSelectedTicket(SelectedTicket ticket, SectionInfo sectionInfo) {
        if (ticketsCart.canAddTicket()) {
            ticketsCart.addTicket(ticket, sectionInfo);
        }
    }

    /**
     * Always returns true. The touch listener refits the scale and position for the new section.
     */
    public boolean drawSectionView(Section section, List<Price> prices) {
        drawingSection = section;
        drawingSectionPrices = prices;
        touchListener.setDrawingSection(section);
        onRedraw(true);
        return true;
    }

    public void setTicketsCart(TicketsCart ticketsCart) {
        this.ticketsCart = ticketsCart;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRedraw(boolean redraw) {
        // The single-flag form never asks for the buffer to be shown first.
        onRedraw(redraw, false);
    }

    @Override
    public void onRedraw(boolean redraw, boolean shouldDrawBitmapFirst) {
        // Both flags are read on the next onDraw, which invalidate() schedules.
        this.redraw = redraw;
        this.shouldDrawBitmapFirst = shouldDrawBitmapFirst;
        invalidate();
    }

    @Override
    public void onSeatTouched(Seat seat) {
        if (seat.isSelected()) {
            seat.setSelected(false);
            removeTicketFromCart(seat);
            touchListener.unlockSeatTouchListener();
        } else {
            if (ticketsCart.canAddTicket()) {
                showPriceVariantsChooser(seat);
            } else {
                informAboutMaxTicketsCount();
            }
        }
    }

    private void invalidateView() {
        if (drawingSection != null) {
            touchListener.invalidateView();
            onRedraw(true);
        }
    }

    /**
     * The fit scale and centring depend on the view size, so they are recomputed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            invalidateView();
    }

    public interface SelectionListener {

        void goToCart();

        void onSeatSelected(Seat seat);

    }

}
