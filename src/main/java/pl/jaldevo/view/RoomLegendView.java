/*
 * Draws a one-line legend for a seat map. On the left is a grey square labelled as occupied; from
 * the horizontal middle onwards there is one coloured square per price, followed by the free
 * label. Sizes are dp constants converted to pixels once in initView, which also fixes the view's
 * height. onMeasure accepts the offered width and always uses that height. Nothing is drawn until
 * setPrices provides a non-null list, and each new list triggers a redraw.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import pl.jaldevo.R;
import pl.jaldevo.model.room.Price;
import pl.jaldevo.model.room.PriceVariant;

public class RoomLegendView extends View {
    /**
     * Values in dp, converted to pixels in initView.
     */
    public static final int LEGEND_TOP_PADDING = 16;
    public static final int COLOR_RECT_SIZE = 16;
    public static final int COLOR_RECT_MARGIN = 8;
    /**
     * Opaque grey in ARGB, used for the occupied square.
     */
    public static final int INACTIVE_RECT_COLOR = 0xffbbbbbb;
    public static final int TEXT_COLOR = Color.BLACK;

    private List<Price> prices;
    private int legendHeight = 0;
    private int legendRectSize;
    private int legendRectMargin;
    private int legendVMargin;

    public RoomLegendView(Context context) {
        super(context);
        initView();
    }

    public RoomLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoomLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The cast truncates, e.g. 16 dp at density 1.5 gives 24 px.
        legendRectSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COLOR_RECT_SIZE, dm);
        legendRectMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COLOR_RECT_MARGIN, dm);
        legendVMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEGEND_TOP_PADDING, dm);
        // One square plus three vertical margins, e.g. 32 + 3 * 32 = 128 px at density 2, although
        // drawing uses only the top margin and the square.
        legendHeight = legendRectSize + legendVMargin * 3;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (prices == null) {
            return;
        }
        Paint rectPaint = new Paint();
        rectPaint.setColor(INACTIVE_RECT_COLOR);
        // draw occupied seat rectangle
        int startX = legendRectSize * 2;
        // The occupied square starts two square widths from the left edge and one vertical margin
        // down.
        int startY = legendVMargin;
        canvas.drawRect(startX, startY, startX + legendRectSize, startY + legendRectSize, rectPaint);
        // draw occupied label, vertically centred using the height of "X"
        rectPaint.setColor(TEXT_COLOR);
        rectPaint.setTextSize(legendRectSize);
        Rect bounds = new Rect();
        // The height of "X" at this text size is used to centre the labels: the baseline sits at
        // the square's bottom minus half the spare height. For example, a 32 px square and a 23 px
        // "X" give (32 - 23) / 2 = 4, so the baseline is 28 px below the square's top.
        rectPaint.getTextBounds("X", 0, 1, bounds);
        canvas.drawText(getContext().getString(R.string.occupated),
                startX + legendRectSize + legendRectMargin,
                startY + legendRectSize - (legendRectSize - bounds.height()) / 2, rectPaint);
        // draw price variants rectangles
        int i = 0;
        // The price squares always begin at half the view's width.
        int freeLeftMargin = getWidth() / 2;
        // This index never changes, so each price is shown in the colour of its first variant.
        int freeColorSet = 0;
        for (Price p : prices) {
            rectPaint.setColor(p.getPriceVariants().get(freeColorSet).getColor());
            // Square i starts at middle + i * (size + margin); with a 32 px size and 16 px margin,
            // that gives mid, mid + 48, mid + 96.
            canvas.drawRect(freeLeftMargin + i * (legendRectSize + legendRectMargin), startY,
                    freeLeftMargin + i * (legendRectSize + legendRectMargin) + legendRectSize,
                    startY + legendRectSize, rectPaint);
            ++i;
        }
        // write "Free" next to them
        rectPaint.setColor(TEXT_COLOR);
        String freeText = getContext().getString(R.string.free);
        // After the loop, i equals the number of prices, so the label starts where the next square
        // would.
        canvas.drawText(freeText, freeLeftMargin + i * (legendRectSize + legendRectMargin),
                startY + legendRectSize - (legendRectSize - bounds.height()) / 2,
                rectPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored entirely.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), legendHeight);
    }
}
