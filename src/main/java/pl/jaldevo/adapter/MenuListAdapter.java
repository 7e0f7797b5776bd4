/*
 * Drawer menu adapter that turns each DrawerMenuItem into a row whose text comes from its label
 * resource and whose image comes from its icon resource.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.jaldevo.R;
import pl.jaldevo.model.DrawerMenuItem;

public class MenuListAdapter extends BaseAdapter {
	private Context context;
    private List<DrawerMenuItem> items;
    private LayoutInflater inflater;

    public MenuListAdapter(Context context, List<DrawerMenuItem> items){
        this.context = context;
        this.items = items;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

    	inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflates against parent to get layout params without attaching the row. A new row is
        // built on every call instead of reusing convertView.
        rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        TextView title = (TextView) rowView.findViewById(R.id.title);
        ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
        // getLabelRes is resolved as a string resource through the context, and getIconRes is
        // passed as an image resource id.
        title.setText(context.getString(items.get(position).getLabelRes()));
        icon.setImageResource(items.get(position).getIconRes());

        return rowView;
	}
}
