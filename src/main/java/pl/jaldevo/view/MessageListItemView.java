/*
 * A list row that inflates its layout into this FrameLayout and shows a push message's text and
 * time.
 */
package pl.jaldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.jaldevo.R;
import pl.jaldevo.model.PushMessage;

public class MessageListItemView extends FrameLayout {

    private TextView message;
    private TextView time;

    public MessageListItemView(Context context) {
        super(context);
        initView();
    }

    public MessageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // A null root means the layout's own root layout parameters are not applied before
        // addView.
        View item = inflate(getContext(), R.layout.view_messages_list_item, null);
        addView(item);
        message = (TextView) item.findViewById(R.id.message);
        time = (TextView) item.findViewById(R.id.time);
    }

    /**
     * Both constructors call initView first, so the two text fields are set before this runs.
     */
    public void setMessage(PushMessage push) {
        message.setText(push.getMessage());
        time.setText(push.getTimeString());
        message.setSelected(true);
        message.requestFocus();
    }
}
