/*
 * Shows an event's name, date-time and a type-coloured marker in one of two layouts, chosen once
 * from the eventInfoMode XML attribute. The constructor reads the mode before initView, because
 * initView picks the layout from it. setEvent later fills the found views. SHORT mode makes the
 * name multi-line and bold. Both modes colour the name and take the marker background from
 * EventTypeDrawableProvider.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.model.Event;

public class EventInfoView extends FrameLayout {

    /**
     * Values of the eventInfoMode attribute. The default is SHORT, and any value other than SHORT
     * selects the extended layout.
     */
    public static final int SHORT = 0;
    public static final int EXTENDED = 1;

    private final int mode;

    private ImageView eventTypeImage;
    private TextView eventName;
    private TextView eventDataTime;

    private Event event;

    public EventInfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EventInfoView, 0, 0);
        try{
            // The array is recycled in finally so it is released even if reading fails.
            mode = styledAttrs.getInt(R.styleable.EventInfoView_eventInfoMode, SHORT);
        }finally {
            styledAttrs.recycle();
        }

        initView();
    }

    private void initView() {
        int id;

        // Both layouts have to contain the three ids looked up below, because the same
        // findViewById calls serve either mode.
        if(mode == SHORT){
            id = R.layout.layout_events_row_short;
        }else{
            id = R.layout.layout_events_row;
        }

        final View view = inflate(getContext(), id,
                null);
        addView(view);
        eventTypeImage = (ImageView) view.findViewById(R.id.event_colour_layout);
        eventName = (TextView) view.findViewById(R.id.event_name);
        eventDataTime = (TextView) view.findViewById(R.id.event_datetime);
    }

    /**
     * Requires a non-null event, because fillEventData reads its title and date string straight
     * away.
     */
    public void setEvent(Event event) {
        this.event = event;
        fillEventData();
    }

    private void fillEventData() {
        eventName.setText(event.title);
        if(mode == SHORT){
            eventName.setSingleLine(false);
            eventName.setTypeface(App.getCustomBoldTf());
        }
        int colour = EventTypeDrawableProvider.getInstance().getTypeColor(event);
        Drawable shortEventColourDrawable = EventTypeDrawableProvider.getInstance().getShortEventTypeDrawable(event);
        eventName.setTextColor(colour);
        eventTypeImage.setBackgroundDrawable(shortEventColourDrawable);
        eventDataTime.setText(event.getDateTimeString());
        eventDataTime.setTypeface(App.getCustomBoldTf());
    }
}
