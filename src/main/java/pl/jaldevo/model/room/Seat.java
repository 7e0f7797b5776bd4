/*
 * Builds one selectable seat from a seat JSON object: whether it is free and active, its price id,
 * its row and section data, and its fill colour. Selecting swaps the fill and label colours and
 * sets paint to null. draw adds a border for a selected or hovered seat, a circle in new rooms and
 * a rectangle otherwise. The border widths follow the seat size whenever invalidateSize runs.
 */
package pl.jaldevo.model.room;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class Seat extends RoomElement {

    private int parsedColor;
	private int selectedColor;
    protected Paint selectionBorderPaint;
	protected Paint hoverBorderPaint;
    private String rowLabel;
    private final boolean statusFree;
	private final boolean activeForMobile;
	private boolean selected;
    private String sectionId;
    private String sectionLabel;
    private boolean hover;
    private int pricesId;

    private int objectId;

	/**
	 * Every key except object_prices is required, and a missing one throws JSONException.
	 * object_prices defaults to 0, which means no price.
	 */
	public Seat(JSONObject jsonSeat, boolean newRoom) throws JSONException {
		super(jsonSeat, newRoom);
        rowLabel = jsonSeat.getString("object_row");
        objectId = jsonSeat.getInt("object_id");
		// Status 0 means free, and active 1 means offered on mobile.
		statusFree = jsonSeat.getInt("object_status") == 0;
		activeForMobile = jsonSeat.getInt("object_active") == 1;
        sectionId = jsonSeat.getString("object_section_id");
        sectionLabel = jsonSeat.getString("object_section");

        // The "0x" prefix is swapped for "#" so Color.parseColor accepts the value. An unparseable
        // colour throws IllegalArgumentException.
        parsedColor =  Color.parseColor(jsonSeat.getString("object_color").replace("0x", "#"));

        // Overwriting parsedColor, not just color, keeps an unavailable seat grey after it is
        // deselected too.
        if (!activeForMobile || !statusFree) {
			parsedColor = 0xFFDDDDDD;
		}
		color = parsedColor;

		selectedColor = 0xFFFFFFFF;

        selectionBorderPaint = new Paint();
		selectionBorderPaint.setColor(0xFFD50000);
        selectionBorderPaint.setStyle(Paint.Style.STROKE);

		hoverBorderPaint = new Paint();
		hoverBorderPaint.setColor(0xFFD57F00);
		hoverBorderPaint.setStyle(Paint.Style.STROKE);

        pricesId = jsonSeat.optInt("object_prices", 0);
	}

	public int getPricesId() {
		return pricesId;
	}

    public boolean isStatusFree() {
		return statusFree;
	}

	/**
	 * A seat is sellable only when it is free, active for mobile and has a positive price id.
	 */
	public boolean isEnabledForSell() {
		return statusFree && activeForMobile && pricesId > 0;
	}

	public boolean isActiveForMobile() {
		return activeForMobile;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Selecting clears hover. The label turns black on the white selected fill and white
	 * otherwise.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		this.hover = false;
		this.labelTextPaint.setColor(selected ? 0xFF000000 : 0xFFFFFFFF);
		this.color = selected ? selectedColor : parsedColor;
        resetPaint();
	}

    private void resetPaint() {
        this.paint = null;
    }

    public void setHover(boolean hover) {
		this.hover = hover;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// When both flags are set, the selection border takes precedence over the hover border.
		if (selected || hover) {
            Rect pixelRect = getPixelRect();
            drawBorder(canvas, pixelRect, selected ? selectionBorderPaint : hoverBorderPaint);
		}
	}

    private void drawBorder(Canvas canvas, Rect pixelRect, Paint seatBorderPaint) {
        if (newRoom) {
            // The diameter is the rect's width, so a non-square rect is drawn at its width.
            canvas.drawCircle(pixelRect.centerX(), pixelRect.centerY(), pixelRect.width() / 2, seatBorderPaint);
        } else {
          canvas.drawRect(pixelRect, seatBorderPaint);
        }
    }

    public String getRowLabel() {
		return rowLabel;
    }

    public int getId() {
        return this.objectId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    @Override
    public void invalidateSize(DisplayMetrics displayMetrics) {
        super.invalidateSize(displayMetrics);
        // The stroke is 10% of the seat size with a floor of 1. A size of 30 gives 3, and a size
        // of 5 gives 0.5, which is raised to 1.
        selectionBorderPaint.setStrokeWidth(Math.max(seatSize * 0.1f, 1));
        hoverBorderPaint.setStrokeWidth(Math.max(seatSize * 0.1f, 1));
    }

    /**
     * Labels are drawn only on sellable seats.
     */
    @Override
    public boolean shouldDrawLabel() {
        return isEnabledForSell();
    }

}
