/*
 * Array adapter that shows each TopItem as one text row: its order in brackets, or its 1-based
 * position when there is no order, then the book name and any hit count. Rows are inflated once
 * and reused through a holder stored in the view's tag, and the style loaded at construction is
 * applied only to new rows.
 */
package com.torberix.toplist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.style.BookTopStyle;
import com.aareades.R;

import java.util.List;

public class TopTableAdapter extends ArrayAdapter {

	public TopTableAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		BookTopStyle.loadConfig(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context is cast to Activity for its inflater, so the adapter must be built with an
		// Activity.
		Activity activity = (Activity) getContext();
		TopItem item = (TopItem) getItem(position);
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.bh, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.dl);
			BookTopStyle.applyStyle(getContext(), convertView, holder.textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content = "";
		if (item.getOrder() != null) {
			content = " [" + item.getOrder() + "]  " + item.getBookname();
		} else {
			// Example: an item without an order at position 2 is shown as [3] followed by its
			// name.
			content = " [" + (position + 1) + "]  " + item.getBookname();
		}

		if (item.getHits() != null) {
			content += " [" + item.getHits() + "]";
		}
		holder.textView.setText(content);
		return convertView;
	}
}
