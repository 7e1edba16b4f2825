/*
 * Feeds a list view with ListItem rows that FavoriteStore collects once, in the constructor. The
 * isAssigned flag chooses between items gathered against the JSON root and unassigned items. Rows
 * are built with a view holder, and the adapter never calls notifyDataSetChanged itself, including
 * after addItem or removeItem.
 */
package com.torberix.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.readbook.ListItem;
import com.torberix.style.CommAdapterStyle;
import com.torberix.util.json.JsonObject;
import com.aareades.R;

import java.util.ArrayList;

public class BooklistAdapter extends BaseAdapter {

    private ArrayList items = new ArrayList();
    Activity activity;
    private FavoriteStore helper;
    private JsonObject jsonRoot;

    public BooklistAdapter(Context context, FavoriteStore _helper, JsonObject root, boolean isAssigned) {
        CommAdapterStyle.load(context);
        activity = (Activity) context;
        helper = _helper;
        jsonRoot = root;
        // collectMissingItems is given the JSON root; collectUnassignedItems works from the store
        // alone. Both fill the same items list.
        if (isAssigned) {
            helper.collectMissingItems(jsonRoot, items);
        } else {
            helper.collectUnassignedItems(items);
        }
    }

    public ListItem getListItem(int position) {
        return (ListItem) items.get(position);
    }

    /**
     * Delegates to the store, which decides whether and how the JSON item enters the list.
     */
    public void addItem(JsonObject item) {
        helper.addMatchingItem(item, items);
    }

    public ListItem removeItem(int position) {
        return (ListItem) items.remove(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BooklistViewHolder holder;
        LayoutInflater vi;
        ListItem listItem = getListItem(position);
        if (convertView == null) {
            vi = activity.getLayoutInflater();
            convertView = vi.inflate(R.layout.k, null);
            holder = new BooklistViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.bd);
            // Styling is applied only when a row is inflated; recycled rows keep the style they
            // already have.
            CommAdapterStyle.applyBackground(convertView);
            CommAdapterStyle.applyTextColor(holder.textView);

            convertView.setTag(holder);
        } else {
            holder = (BooklistViewHolder) convertView.getTag();
        }
        // Rows whose index is 2 show the attached book's name; every other row shows its own
        // title.
        if (listItem.index == 2) {
            holder.textView.setText(listItem.book.name);
        } else {
            holder.textView.setText(listItem.title);
        }
        return convertView;
    }

    static class BooklistViewHolder {
        TextView textView;
    }
}
