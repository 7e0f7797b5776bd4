/*
 * Contract for plan elements that draw on a Canvas, resize from display metrics and say whether
 * they show a label.
 */
package pl.jaldevo.model.room;

import android.graphics.Canvas;
import android.util.DisplayMetrics;

public interface DrawableElement {
	
	void draw(Canvas canvas);

	void invalidateSize(DisplayMetrics metrics);

	boolean shouldDrawLabel();
}
