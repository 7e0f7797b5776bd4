/*
 * Grey decorative rectangle on a room plan with a black label centred inside it. It is built only
 * from JSON objects of type "rectangle" and uses the JSON coordinates directly as pixels.
 * updateBounds can shift it later. invalidateSize picks a text size from the rectangle's longer
 * orientation and measures the label. That call must happen before draw, because labelBounds is
 * created only there.
 */
package pl.jaldevo.model.room;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class Rectangle implements DrawableElement {
	private static final int MAX_TEXT_SIZE = 40;
	private static final int MIN_TEXT_SIZE = 20;
	private static final String TYPE_RECTANGLE = "rectangle";
	/**
	 * One static Paint is shared by every rectangle, so all share the same fill colour.
	 */
	private static final Paint paint = new Paint();
	static {
		paint.setColor(0xffdfdfdf);
	}

	private String type;
	private String label;
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	private int pixelX1;
	private int pixelY1;
	private int pixelX2;
	private int pixelY2;
	private Rect labelBounds;
	private Rect rect;
	private float seatLabelTextSize;
	private Paint labelTextPaint;
	private boolean labelLandscape;

	private Rectangle() {
		this.labelTextPaint = new Paint();
		this.labelTextPaint.setColor(Color.BLACK);
		this.labelTextPaint.setFakeBoldText(true);
	}

	public static Rectangle createFromJson(JSONObject json)
			throws JSONException {
		String type = json.optString("type");
		if (!type.equals(TYPE_RECTANGLE)) {
			// Any other type, including a missing one ("" from optString), yields null, so callers
			// must check the result.
			return null;
		}

		Rectangle r = new Rectangle();
		r.type = type;
		// optString returns "" for a missing label, so the label is never null from JSON.
		r.label = json.optString("label");
		r.x1 = json.optInt("x1");
		r.y1 = json.optInt("y1");
		r.x2 = json.optInt("x2");
		r.y2 = json.optInt("y2");

		r.initSizeAndBounds();

		return r;
	}

	/**
	 * Recomputes pixel coordinates from the JSON values, which undoes any offsets applied through
	 * updateBounds.
	 */
	public void initSizeAndBounds() {
		initDimensionsInPixels();
		initElementRect();
		initLabelOrientation();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(rect, paint);
		if (label != null) {
			// The label's measured box is centred on the rectangle's centre; the y value is a text
			// baseline, hence adding half the label height.
			float labelX = rect.left + rect.width() / 2 - labelBounds.width() / 2;
			float labelY = rect.bottom - rect.height() / 2 + labelBounds.height()
					/ 2;

			// Portrait rectangles rotate the canvas 90 degrees about their centre to draw text
			// along the long side, then rotate back so later drawing is unaffected.
			if (!labelLandscape) {
				canvas.rotate(90, rect.left + rect.width() / 2, rect.top
						+ rect.height() / 2);
			}
			canvas.drawText(label, labelX, labelY, labelTextPaint);
			if (!labelLandscape) {
				canvas.rotate(-90, rect.left + rect.width() / 2, rect.top
						+ rect.height() / 2);
			}
		}
	}

	@Override
	public void invalidateSize(DisplayMetrics displayMetrics) {
		int size;
		if (labelLandscape) {
			// Text size is 80% of the side along which the label runs, clamped to 20..40. Example:
			// a 200x50 rectangle is landscape, 160 clamps to 40; a 20x30 one is portrait, 24 stays
			// 24.
			size = (int) (rect.width() * 0.8f);
		} else {
			size = (int) (rect.height() * 0.8f);
		}
		if (size > MAX_TEXT_SIZE) {
			seatLabelTextSize = MAX_TEXT_SIZE;
		} else if (size < MIN_TEXT_SIZE){
			seatLabelTextSize = MIN_TEXT_SIZE;
		} else {
			seatLabelTextSize = size;
		}
		labelTextPaint.setTextSize(seatLabelTextSize);

		initLabelBounds();
	}

	private void initLabelOrientation() {
		// A square counts as landscape.
		labelLandscape = (rect.width() >= rect.height());
	}

	public void updateBounds(Point currentPoint) {
		// Moves all four corners by the same offset and rebuilds rect; the JSON coordinates stay
		// unchanged.
		pixelX1 += currentPoint.x;
		pixelY1 += currentPoint.y;
		pixelX2 += currentPoint.x;
		pixelY2 += currentPoint.y;

		initElementRect();
	}

	private void initDimensionsInPixels() {
		pixelX1 = x1;
		pixelY1 = y1;
		pixelX2 = x2;
		pixelY2 = y2;
	}

	private void initElementRect() {
		rect = new Rect(pixelX1, pixelY1, pixelX2, pixelY2);
	}

	private void initLabelBounds() {
		labelBounds = new Rect();
		labelTextPaint.getTextBounds(label, 0, label.length(), labelBounds);
	}

	public Rect getPixelRect() {
		return rect;
	}

	@Override
	public boolean shouldDrawLabel() {
		return true;
	}
}
