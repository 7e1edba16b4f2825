/*
 * Shows FavItem entries as rows with the book path, date and reading percentage, plus a delete
 * button. New rows are inflated, styled through CommAdapterStyle and tagged with a FavViewHolder,
 * which recycled rows reuse. The list given to the superclass is also kept in items, so
 * FavDeleteListener can remove entries from it directly.
 */
package com.torberix.lbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.style.CommAdapterStyle;
import com.aareades.R;

import java.util.List;

public class FavAdapter extends ArrayAdapter {
	/**
	 * Same List object the adapter draws from, so removing from it changes what getItem returns.
	 */
	List items;

	public FavAdapter(Context context, int resource, List items) {
		super(context, resource, items);
		this.items = items;
		CommAdapterStyle.load(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavItem item = (FavItem) getItem(position);
		Activity act = (Activity) getContext();
		FavViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater view = act.getLayoutInflater();
			convertView = (View) view.inflate(R.layout.ah, null);
			holder = new FavViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.dl);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.dn);
			holder.extraView = (TextView) convertView.findViewById(R.id.dm);
			holder.deleteButton = (Button) convertView.findViewById(R.id.ac);
			convertView.setTag((Object) holder);
			CommAdapterStyle.applyBackground(convertView);
			CommAdapterStyle.applyTextColor(holder.titleView);
			CommAdapterStyle.applyTextColor(holder.subtitleView);
			CommAdapterStyle.applyTextColor(holder.extraView);
			CommAdapterStyle.applyTextColor(holder.deleteButton);
			CommAdapterStyle.applyButtonRemove(holder.deleteButton);
			// 分隔线
			View divider = (View) convertView.findViewById(R.id.i);
			CommAdapterStyle.applyDivider(divider);
		} else {
			holder = (FavViewHolder) convertView.getTag();
		}
		holder.titleView.setText(item.path);
		// For example, progress "12.50" appears after the date and four spaces as "12.50% ".
		holder.subtitleView.setText(item.date + "    " + item.progress + "% ");
		holder.extraView.setText("");
		// The position is reset on every bind because recycled rows change position, and
		// FavDeleteListener parses it back from the tag.
		holder.deleteButton.setTag((Object) position);
		holder.deleteButton.setOnClickListener(new FavDeleteListener(this));
		return convertView;
	}
}
