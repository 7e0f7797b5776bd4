package pl.jaldevo.model.room;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Element sali
 */
public abstract class RoomElement implements DrawableElement {
  // klasy dziedziczace: pl.jaldevo.model.room.Row, pl.jaldevo.model.room.Seat i
  // pl.jaldevo.model.room.Section

  protected static final int BASE_SEAT_SIZE = 16;
  protected static final float BASE_SEAT_MARGIN = 3f;
  protected static final int BASE_NEW_SEAT_SIZE = 20;

  protected int posX;
  protected int posY;
  private int pixelX;
  private int pixelY;
  private int pixelX2;
  private int pixelY2;

  // pola rysujace
  protected int seatSize = 0;
  protected float seatMargin = 0;
  protected float seatLabelTextSize = 0f;
  protected Paint paint;
  protected Paint labelTextPaint;
  private Rect labelBounds;
  private Rect rect;

  protected String label;

  // kolor elementu
  protected int color;

  private DisplayMetrics displayMetrics;

  protected boolean newRoom;

  public RoomElement(JSONObject json, boolean newRoom) throws JSONException {
    this.newRoom = newRoom;
    labelTextPaint = new Paint();
    labelTextPaint.setColor(Color.WHITE);
    labelTextPaint.setFakeBoldText(true);

    parsePos(json);
    label = json.getString("object_label");
  }

  /**
   * newRoom picks the object_new_posx/object_new_posy keys, otherwise the old ones. Missing keys
   * give 0 through optInt.
   */
  protected void parsePos(JSONObject json) {
    if (newRoom) {
      posX = json.optInt("object_new_posx");
      posY = json.optInt("object_new_posy");
    } else {
      posX = json.optInt("object_posx");
      posY = json.optInt("object_posy");
    }
  }

  private void initLabelBounds() {
    labelBounds = new Rect();
    labelTextPaint.getTextBounds(label, 0, label.length(), labelBounds);
  }

  /**
   * inicjuje wymiary kwandratu obiektu
   */
  private void initDimensionsInPixels() {
    // In the new layout the position is already in pixels and the element is one seatSize square.
    if (newRoom) {
      pixelX = posX;
      pixelY = posY;
      pixelX2 = pixelX + seatSize;
      pixelY2 = pixelY + seatSize;
    } else {
      // In the old layout the position is a grid index scaled by seat size plus margin. Example:
      // seatSize 32, margin 6, posX 3 gives pixelX 114 and pixelX2 146.
      pixelX = (int) (posX * (seatSize + seatMargin));
      pixelY = (int) (posY * (seatSize + seatMargin));
      pixelX2 = pixelX + seatSize;
      pixelY2 = pixelY + seatSize;
    }
  }

  // inicjuje obiekt prostokata przechowujacego kwandrat elementu
  private void initElementRect() {
    rect = new Rect(pixelX, pixelY, pixelX2, pixelY2);
  }

  public String getLabel() {
    return label;
  }

  public Rect getPixelRect() {
    return rect;
  }

  // inicjuje pole "paint' w razie potrzeby
  private Paint getPaint() {
    // The colour is read only when the Paint is first created, so a later change to color has no
    // effect unless paint is reset to null.
    if (paint == null) {
      paint = new Paint();
      paint.setColor(color);
    }

    return paint;
  }

  @Override
  public void draw(Canvas canvas) {
    drawRegion(canvas, rect, getPaint(), label);
  }

  public void drawAtZero(Canvas canvas) {
    // Draws the same shape and label with its top-left corner at the canvas origin instead of at
    // the element's position.
    drawRegion(canvas, new Rect(0, 0, rect.width(), rect.height()), getPaint(), label);
  }

  protected void drawRegion(Canvas canvas, Rect rect, Paint paint, String label) {
    drawShape(canvas, rect, paint);

    if (label != null && shouldDrawLabel()) {
      // The label is centred on the first seatSize square from the left and bottom edges. That is
      // the whole element for a seat, but a larger rect gets it near its lower-left corner.
      int halfSeat = seatSize / 2;

      canvas.drawText(label, rect.left + halfSeat - labelBounds.width() / 2, rect.bottom - halfSeat + labelBounds.height() / 2,
          labelTextPaint);
    }
  }

  protected void drawShape(Canvas canvas, Rect rect, Paint paint) {
    if (newRoom) {
      // New-layout elements are circles inscribed in their square, with radius half the width.
      canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
    } else {
      canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }
  }

  // sprawdza, czy punkt dotyku lezy w obrebie elementu
  public boolean isTouched(Point touchPoint) {
    // Uses the current rect, so it reflects updateBounds and scale; it throws before
    // invalidateSize has created rect.
    return rect.contains(touchPoint.x, touchPoint.y);
  }

  public void updateBounds(int changeX, int changeY) {
    pixelX += changeX;
    pixelY += changeY;
    pixelX2 += changeX;
    pixelY2 += changeY;

    initElementRect();
  }

  // inicjuje rozmiary
  @Override
  public void invalidateSize(DisplayMetrics metrics) {
    // This call still uses the previous seatSize; the call after the size update below is the one
    // that sets the final bounds.
    initDimensionsInPixels();

    displayMetrics = metrics;

    if (newRoom) {
      seatSize = BASE_NEW_SEAT_SIZE;
    } else {
      seatSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BASE_SEAT_SIZE, metrics);
      // The margin is truncated to whole pixels before being stored as a float, e.g. 3dp at
      // density 1.5 is 4.5, stored as 4.
      seatMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BASE_SEAT_MARGIN, metrics);
    }

    // Label text is half the seat size, e.g. 10 for the fixed new-layout size of 20.
    seatLabelTextSize = seatSize / 2f;
    labelTextPaint.setTextSize(seatLabelTextSize);

    // Recomputed with the new seatSize so the rect matches the current density.
    initDimensionsInPixels();
    initElementRect();
    initLabelBounds();
  }

  public void updateLabel(String newLabel) {
    // labelBounds is measured only in invalidateSize, so a new label is positioned with the
    // previous label's measurements until that runs again.
    this.label = newLabel;
  }

  // skalowanie sali
  public void scale(int multiplier) {
    // Multiplies all corners by a whole factor, e.g. 2 turns 114..146 into 228..292. Because the
    // position scales too, elements spread apart as well as grow.
    pixelX *= multiplier;
    pixelY *= multiplier;
    pixelX2 *= multiplier;
    pixelY2 *= multiplier;

    initElementRect();
  }

  @Override
  public boolean shouldDrawLabel() {
    return true;
  }
}
