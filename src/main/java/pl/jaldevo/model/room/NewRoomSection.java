/*
 * Section of a new-style room plan that also owns decorative rectangles. Before centering, it
 * resets each rectangle to its JSON coordinates and widens the section bounds to cover them. When
 * drawn, it paints the rectangles before the section itself. setRectangles must be called before
 * centerSection or draw, because the list starts null.
 */
package pl.jaldevo.model.room;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRoomSection extends Section {
	private List<Rectangle> rectangles;

	public NewRoomSection(JSONObject json, boolean newRoom) throws JSONException {
		super(json, newRoom);
	}

	public void setRectangles(List<Rectangle> rectangles) {
		this.rectangles = rectangles;
	}

	@Override
	protected Point centerSection() {
		// initSizeAndBounds resets every rectangle to its raw JSON position, discarding earlier
		// shifts, so the union below starts from unshifted coordinates.
		for (Rectangle r : this.rectangles) {
			r.initSizeAndBounds();
		}

		updateSectionBoundsByRectangles();

		return super.centerSection();
	}

	private void updateSectionBoundsByRectangles() {
		for (Rectangle r : this.rectangles) {
			Rect pixelRect = r.getPixelRect();
			this.sectionX = Math.min(sectionX, pixelRect.left);
			this.sectionY = Math.min(sectionY, pixelRect.top);
			this.sectionX2 = Math.max(sectionX2, pixelRect.right);
			this.sectionY2 = Math.max(sectionY2, pixelRect.bottom);
			// Only the left edge of the row-inclusive bounds is widened, not its other edges.
			this.sectionWithRowsX = Math.min(sectionWithRowsX, pixelRect.left);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Rectangles are drawn first, so the section's own content is painted over them.
		drawRectangles(canvas);
		super.draw(canvas);
	}

	private void drawRectangles(Canvas canvas) {
		for (Rectangle r : this.rectangles) {
			r.draw(canvas);
		}
	}
}
