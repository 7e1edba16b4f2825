/*
 * Backs a StyleManageActivity list with one row per StyleItem: its name, a checkbox mirroring
 * whether it is selected and a delete button. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag. It gives each delete button a DeleteClickListener bound to this adapter.
 */
package com.torberix.style;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aareades.R;

import java.util.List;

public class StyleAdapter extends ArrayAdapter {
	List items;
	StyleManageActivity activity;

	public StyleAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		// The context must be a StyleManageActivity, otherwise this cast throws and the adapter
		// cannot be built.
		activity = (StyleManageActivity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity ctx = (Activity) getContext();
		StyleItem item;
		final ViewHolder holder;
		View view;

		item = (StyleItem) getItem(position);

		// A fresh row is inflated and its child views cached in a ViewHolder only when there is no
		// recycled row to reuse.
		if (convertView == null) {
			view = ctx.getLayoutInflater().inflate(R.layout.bo, null);

			holder = new ViewHolder();

			holder.titleView = (TextView) view.findViewById(R.id.dl);
			holder.deleteButton = (Button) view.findViewById(R.id.ac);
			holder.checkBox = (CheckBox)view.findViewById(R.id.x);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.titleView.setText(item.name);
		// the row position lets the click listener find its item
		holder.deleteButton.setTag(Integer.valueOf(position));
		// Built-in styles hide the delete button with INVISIBLE, which keeps its space so the rows
		// stay aligned.
		if (item.builtin){
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}else{
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		if (item.selected){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}

		// A new listener is set on every bind, replacing the one a recycled row carried.
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this));

		return view;
	}
}
