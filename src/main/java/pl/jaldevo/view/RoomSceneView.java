/*
 * Draws the stage marker of a seat map: an outlined rectangle spanning the width minus a
 * horizontal margin on each side, with the localized stage label centred inside it. Sizes are dp
 * constants converted to pixels once in initView, and the paints are built right after, because
 * the label's text size depends on the converted height. onMeasure takes the offered width and
 * fixes the height at the rectangle plus one vertical margin above and one below.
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

import pl.jaldevo.R;

public class RoomSceneView extends View {
    private static final int BASE_SCENE_HEIGHT = 32;
    private static final int BASE_SCENE_H_MARGIN = 32;
    private static final float BASE_SCENE_V_MARGIN = 16;
    private static final int SCENE_LABEL_COLOR = Color.BLACK;
    private static final int SCENE_BORDER_COLOR = 0xff222222;

    private int sceneHeight = 0;
    private int sceneHMargin = 0;
    private int sceneVMargin = 0;
    private int sceneLabelTextSize = 0;
    private Paint sceneBorderPaint;
    private Paint sceneLabelPaint;

    public RoomSceneView(Context context) {
        super(context);
        initView();
    }

    public RoomSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoomSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        sceneHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BASE_SCENE_HEIGHT, dm);
        sceneHMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BASE_SCENE_H_MARGIN, dm);
        sceneVMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BASE_SCENE_V_MARGIN, dm);
        // Label text is 70% of the rectangle's height, truncated, e.g. 64 px gives 44 px.
        sceneLabelTextSize = (int) (sceneHeight * 0.7f);
        // Must run after the conversions, since initPaints reads sceneLabelTextSize.
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 64 + 2 * 32 = 128 px at density 2.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), sceneHeight + 2 * sceneVMargin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(sceneHMargin,
                sceneVMargin, getWidth() - sceneHMargin,
                sceneVMargin + sceneHeight, sceneBorderPaint);
        String label = getContext().getString(R.string.scene);
        // Horizontal centring uses the advance width from measureText, while vertical centring
        // below uses the height from getTextBounds.
        float labelWidth = sceneLabelPaint.measureText(label);
        Rect bounds = new Rect();
        sceneLabelPaint.getTextBounds(label, 0, label.length(), bounds);
        // The baseline is the rectangle's bottom minus half the spare height, e.g. 32 + 64 - (64 -
        // 32) / 2 = 80 px for a 32 px-high label.
        canvas.drawText(label, getWidth() / 2 - labelWidth / 2f,
                sceneVMargin + sceneHeight - ((sceneHeight - bounds.height()) / 2),
                sceneLabelPaint);
    }

    private void initPaints() {
        sceneLabelPaint = new Paint();
        sceneLabelPaint.setColor(SCENE_LABEL_COLOR);
        sceneLabelPaint.setStyle(Paint.Style.FILL);
        sceneLabelPaint.setTextSize(sceneLabelTextSize);
        sceneBorderPaint = new Paint();
        // STROKE draws only the outline, at the paint's default width.
        sceneBorderPaint.setStyle(Paint.Style.STROKE);
        sceneBorderPaint.setColor(SCENE_BORDER_COLOR);
    }
}
