/*
 * Groups room elements under one heading element, tracks their pixel extent and centers them on a
 * screen width, with the top edge moved to zero. invalidateSizes resets the extent and rebuilds it
 * from each element's pixel rect. invalidateBounds then shifts every element and stores the bounds
 * and the row-label width. As elements are added, it also records which price ids its seats use
 * and whether any seat is sellable.
 */
package pl.jaldevo.model.room;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Section extends RoomElement implements SectionInterface {
    /**
     * Given in dp and converted to pixels in invalidateSizes.
     */
    private static final int BASE_ADDITIONAL_MARGIN = 20;
    public static final int MANY_ELEMENTS_THRESHOLD = 50;

    /**
     * The extremes start at MAX_VALUE and 0, so the first element's edges replace them through min
     * and max.
     */
    protected int sectionX = Integer.MAX_VALUE;
	protected int sectionY = Integer.MAX_VALUE;
	protected int sectionWithRowsX = Integer.MAX_VALUE;
	protected int sectionX2 = 0, sectionY2 = 0;
    private int additionalMargin = 0;
    private Rect bounds = new Rect(0, 0, 0, 0);

    private List<RoomElement> elements = new ArrayList<>();

    private int screenWidth;

    private boolean sectionWasCentered;
    private int rowsWidth;
    private boolean hasSeatsToSell;
    /**
     * Holds distinct ids in first-seen order, and may include 0 for seats without a price.
     */
    private List<Integer> pricesIds = new ArrayList<>();

    public Section(JSONObject jsonSeat, boolean newRoom) throws JSONException {
		super(jsonSeat, newRoom);
	}

	public List<RoomElement> getElements() {
		return elements;
	}

	/**
	 * Adding never resets hasSeatsToSell, because one sellable seat is enough to keep it true.
	 */
	public void addElement(RoomElement element) {
		elements.add(element);
        if (element instanceof Seat && !pricesIds.contains(((Seat) element).getPricesId())) {
            pricesIds.add(((Seat) element).getPricesId());
        }
		sectionWasCentered = false;
        checkIfHasSeatsToSell(element);
    }

    public Point invalidateBounds() {
        return centerSection();
    }

    private void checkIfHasSeatsToSell(RoomElement element) {
		if (element instanceof Seat) {
			if(((Seat) element).isEnabledForSell()) {
				hasSeatsToSell = true;
			}
		}
	}

	private void updateSectionBounds(RoomElement el) {
        Rect elRect = el.getPixelRect();

		if (elRect.left < sectionWithRowsX) {
			sectionWithRowsX = elRect.left;
		}

        sectionX = Math.min(sectionX, elRect.left);
        sectionY = Math.min(sectionY, elRect.top);
        sectionX2 = Math.max(sectionX2, elRect.right);
        sectionY2 = Math.max(sectionY2, elRect.bottom);
    }

	@Override
	public void draw(Canvas canvas) {
        for (RoomElement element : elements) {
			element.draw(canvas);
		}
	}

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns the first seat in element order that reports the touch, or null if none does.
     */
    public Seat findTouchedSeat(Point point) {
		for (RoomElement element : elements) {
			if (element instanceof Seat && element.isTouched(point)) {
				return (Seat) element;
			}
		}
		return null;
	}

    public Rect getBounds() {
        return bounds;
    }

	protected Point centerSection() {
        // For example, sectionX 100, sectionWithRowsX 80, sectionX2 300 and screenWidth 400 give
        // diffX = -(100 + 220 / 2) + 200 = -10, using integer division. diffY moves the top edge
        // to 0.
        int diffX = -(sectionX + ((sectionX2 - sectionWithRowsX) / 2)) + (screenWidth / 2);
        int diffY = -sectionY;
		for (RoomElement element : elements) {
            // Every element moves by the same offset, which is also returned so the caller can
            // shift related shapes such as rectangles.
            element.updateBounds(diffX, diffY);
		}
        sectionX += diffX;
        sectionY += diffY;
        sectionX2 += diffX;
        sectionY2 += diffY;
        sectionWithRowsX += diffX;
		// For example, sectionX 100, sectionWithRowsX 60 and margin 20 give 60; a negative result
		// is raised to 0.
		rowsWidth = Math.max(0, sectionX - sectionWithRowsX + additionalMargin);
        // The margin is added on the left, top and right but not below.
        bounds = new Rect(sectionX - additionalMargin, sectionY - additionalMargin, sectionX2 + additionalMargin, sectionY2);
		sectionWasCentered = true;
        return new Point(diffX, diffY);
    }

	public int getRowsWidth() {
		return rowsWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		sectionWasCentered = false;
	}

	public boolean hasSeatsToSell() {
		return hasSeatsToSell;
	}

    /**
     * Must run before invalidateBounds, since centering uses the extents rebuilt here. The 20 dp
     * margin becomes 40 px at density 2.
     */
    public void invalidateSizes(DisplayMetrics displayMetrics) {
        sectionX = Integer.MAX_VALUE;
        sectionY = Integer.MAX_VALUE;
        sectionWithRowsX = Integer.MAX_VALUE;
        sectionX2 = 0;
        sectionY2 = 0;
        additionalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BASE_ADDITIONAL_MARGIN, displayMetrics);
        for (RoomElement element : elements) {
            element.invalidateSize(displayMetrics);
            updateSectionBounds(element);
        }
    }

    public List<Integer> getPricesIds() {
        return pricesIds;
    }

    /**
     * True when there are fewer than 50 elements.
     */
    public boolean hasFewElements() {
        return getElements().size() < MANY_ELEMENTS_THRESHOLD;
    }
}
