/*
 * Shows the books under one JSON root in a list without keeping its own copy. Both getCount and
 * getView ask the FavoriteStore on each call, so a change to the store's data shows on the next
 * redraw. Rows reuse views through a view holder and display the name that the store gives for
 * each book.
 */
package com.torberix.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.util.json.JsonObject;
import com.aareades.R;

public class JsonItemAdapter extends BaseAdapter {

    Activity activity;
    private FavoriteStore helper;
    private JsonObject jsonRoot;

    public JsonItemAdapter(Context context, FavoriteStore _helper, JsonObject root) {
        activity = (Activity) context;
        helper = _helper;
        jsonRoot = root;
    }

    /**
     * Looks the book up by position in the store each time; nothing is cached.
     */
    public JsonObject getJsonItem(int position) {
        return helper.getAssortBook(jsonRoot, position);
    }

    @Override
    public int getCount() {
        return helper.countBooks(jsonRoot);
    }

    @Override
    public Object getItem(int position) {
        return getJsonItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonItemViewHolder holder;
        LayoutInflater vi;
        JsonObject book = getJsonItem(position);
        if (convertView == null) {
            vi = activity.getLayoutInflater();
            convertView = vi.inflate(R.layout.k, null);
            holder = new JsonItemViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.bd);
            convertView.setTag(holder);
        } else {
            holder = (JsonItemViewHolder) convertView.getTag();
        }
        // Text is set on every call, so a recycled row always shows the book for its current
        // position.
        holder.textView.setText(helper.getBookName(book));
        return convertView;
    }

    static class JsonItemViewHolder {
        TextView textView;
    }
}
