/*
 * Shows saved push messages as MessageListItemView rows, reusing recycled rows and binding each
 * one to the message at its position. Removal goes through SavedPushMessages together with the
 * context.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import pl.jaldevo.model.PushMessage;
import pl.jaldevo.model.SavedPushMessages;
import pl.jaldevo.view.MessageListItemView;

public class PushMessagesAdapter extends BaseAdapter {

	private SavedPushMessages messages;
	private Context context;

	public PushMessagesAdapter(Context context, SavedPushMessages messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int i) {
		return messages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		MessageListItemView view;
		if (convertView == null) {
			view = new MessageListItemView(context);
		} else {
			view = (MessageListItemView) convertView;
		}
		PushMessage pm = (PushMessage) getItem(index);
		view.setMessage(pm);
		return view;
	}

	public void remove(PushMessage pm) {
		// Does not call notifyDataSetChanged, so the list redraws only when the caller asks for
		// it.
		messages.remove(context, pm);
	}

}
