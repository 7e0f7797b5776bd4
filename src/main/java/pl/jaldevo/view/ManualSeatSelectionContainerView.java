/*
 * Builds a scene view, a manual seat-selection view and a legend from one inflated layout, and
 * routes calls to them. The cart and the selection listener go straight to the seat-selection
 * view. showSection draws the section and hands the same price list to the legend. updateScene
 * hides or shows the scene, and invalidate also redraws the legend and the scene.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import pl.jaldevo.R;
import pl.jaldevo.model.room.Price;
import pl.jaldevo.model.room.Section;
import pl.jaldevo.model.room.TicketsCart;

public class ManualSeatSelectionContainerView extends RelativeLayout {

    private RoomSceneView sceneView;
    private ManualSeatSelectionView seatSelectionView;
    private RoomLegendView legendView;

    public ManualSeatSelectionContainerView(Context context) {
        super(context);
        initView();
    }

    public ManualSeatSelectionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ManualSeatSelectionContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        final View view = inflate(getContext(), R.layout.layout_manual_selection,
                null);
        addView(view);

        // The layout has to contain these ids with these view types, or the casts fail.
        sceneView = (RoomSceneView) view.findViewById(R.id.sceneView);
        seatSelectionView = (ManualSeatSelectionView) view.findViewById(R.id.manualSelectionView);
        legendView = (RoomLegendView) view.findViewById(R.id.legendView);
    }

    public void setTicketsCart(TicketsCart cart) {
        seatSelectionView.setTicketsCart(cart);
    }

    public void setSelectionListener(ManualSeatSelectionView.SelectionListener selectionListener) {
        seatSelectionView.setSelectionListener(selectionListener);
    }

    public void updateScene(boolean hidden) {
        // GONE rather than INVISIBLE, so the hidden scene gives up its space in the layout.
        sceneView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void showSection(Section section, List<Price> pricesList) {
        seatSelectionView.drawSectionView(section, pricesList);
        legendView.setPrices(pricesList);
    }

    @Override
    public void invalidate() {
        // The legend and the scene are asked to redraw explicitly as well as this container.
        super.invalidate();
        legendView.invalidate();
        sceneView.invalidate();
    }
}
