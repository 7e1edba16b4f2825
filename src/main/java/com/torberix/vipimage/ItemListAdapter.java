/*
 * Adapts a plain list of MenuItem2 entries to adapter views, each a single TextView that shows the
 * item's icon above its title. Cells are reused through convertView. The text color style is
 * applied only when a cell is first inflated, because recycled cells already carry it.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.MenuItem2;
import com.torberix.style.CommReadStyle;
import com.aareades.R;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {

    private Context context;

    /**
     * This is a raw List, so every element must be a MenuItem2 or getItemAt throws
     * ClassCastException.
     */
    private List items;

    public ItemListAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
    }

    public MenuItem2 getItemAt(int position) {
        // Only the upper bound is checked. A negative position reaches List.get, which throws.
        if (position < this.items.size()) {
            return (MenuItem2) this.items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids change whenever the list order changes.
        if (position < this.items.size()) {
            return position;
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItem2 item = getItemAt(position);
        TextView itemv = null;
        if (convertView == null) {
            View v = View.inflate(context, R.layout.a6, null);
            itemv = (TextView) v.findViewById(R.id.ah);
            convertView = v;
            CommReadStyle.applyTextColor(itemv);
        } else {
            itemv = (TextView) convertView.findViewById(R.id.ah);
        }
        Drawable icon = item.icon;
        CharSequence title = item.title;
        // The icon goes in the top compound-drawable slot. A null icon clears it.
        itemv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // A null title leaves the cell's current text as it is, which for a recycled cell is the
        // text it showed before.
        if (title != null) {
            itemv.setText(title);
        }
        // The tag lets click handlers get the MenuItem2 back from the view.
        itemv.setTag(item);
        return convertView;
    }

}
